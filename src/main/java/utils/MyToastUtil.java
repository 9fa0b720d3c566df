/*
 * Shows short or long toasts through one static Toast shared by all four methods. The first call
 * creates it with the given context; later calls replace its text and duration and show it again,
 * so a new message takes over the current toast instead of queueing behind it.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 一次只显示一个Toast,不会出现长时间失效
 */
public class MyToastUtil {

    /**
     * Created on the first call and never reset here, so it keeps the Context passed on that first
     * call.
     */
    private static Toast toast;
    public static void showToastShort(Context ctx,String msg) {
        if (toast == null) {// 如果没有
            toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToastShort(Context ctx, int strId) {
        if (toast == null) {// 如果没有
            toast = Toast.makeText(ctx, ctx.getString(strId), Toast.LENGTH_SHORT);
        } else {
            // setText(int) resolves the string through the toast's own context, not through ctx.
            toast.setText(strId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToastLong(Context ctx,String msg) {
        if (toast == null) {// 如果没有
            toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void showToastLong(Context ctx, int strId) {
        if (toast == null) {// 如果没有
            toast = Toast.makeText(ctx, ctx.getString(strId), Toast.LENGTH_LONG);
        } else {
            toast.setText(strId);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

}
