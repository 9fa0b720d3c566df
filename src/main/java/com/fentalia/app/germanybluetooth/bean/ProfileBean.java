/*
 * List-item model holding a display name, a selection flag and an index label.
 */
package com.fentalia.app.germanybluetooth.bean;

public class ProfileBean {
    public boolean isSelected;
    public String simpleName;
    public String indexStr;

    public ProfileBean(String simpleName) {
        this.simpleName = simpleName;
    }
}
