// Replacement of the MPermissions runtime permission library: only the members this app calls.
package com.zhy.m.permission;

/**
 * Forwards permission results to the annotated methods of one activity class. Each activity has
 * a class named after it with the suffix "$$PermissionProxy" that implements this.
 */
public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
