/*
 * Builds and shows the app's modal dialogs (text input, PIN entry, wheel pickers and a yes/no
 * confirmation) and reports the user's choice through a DialogCallBack. Each method inflates a
 * layout, sizes the dialog window against the screen width, wires its cancel and commit buttons
 * and then calls show. Any exception thrown while building or showing is caught and logged; the
 * methods that return a Dialog return null in that case, and also when the dialog has no window.
 * The wheel pickers share the static field witch: building a picker resets it, wheel movement
 * rewrites it, and the commit button reads it back.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.widget.ArrayWheelAdapter;
import com.fentalia.app.germanybluetooth.widget.NumericWheelAdapter;
import com.fentalia.app.germanybluetooth.widget.OnWheelChangedListener;
import com.fentalia.app.germanybluetooth.widget.WheelView;
import com.idelan.app.Util.ToastUtil;

public class DialogUtils {

    /**
     * Holds the selection of whichever wheel picker was built most recently. The one-wheel picker
     * stores an item index as a decimal string, such as "3", and the two-wheel pickers store
     * "HH:MM". Because it is static and every picker resets it when built, opening a second picker
     * overwrites the value a first one would commit.
     */
    public static String witch;


    /**
     * Callers subclass this and override the hooks they need. The default positive and negative
     * handlers dismiss only when handed a DialogInterface, which happens in confirmDialog. The
     * input dialogs pass a String or null, so there the defaults do nothing and the dialog methods
     * close their own dialogs. onButton has an empty default body.
     */
    public static class DialogCallBack<T> {
        public void onPositiveButton(T data) {
            if (data instanceof android.content.DialogInterface) {
                ((DialogInterface) data).dismiss();
            }
        }

        /**
         * Takes Object rather than T, so confirmDialog can pass the dialog and the other methods
         * can pass null. null fails the instanceof test, so a null argument leaves everything
         * untouched.
         */
        public void onNegativeButton(Object data) {
            if (data instanceof android.content.DialogInterface) {
                ((DialogInterface) data).dismiss();
            }
        }

        public void onButton(Object data, int selection) {
        }
    }


    /**
     * 输入对话框
     *
     * @param msg
     * @param context
     * @param callBack
     */
    public static void inputDialog(String msg, Context context, final DialogCallBack<String> callBack) {
        AlertDialog alertDialog = null;
        try {
            AlertDialog.Builder builder;
            // Above API level 10, the two-argument Builder constructor applies the
            // transparentDialog theme. Older levels use the default theme.
            if (Build.VERSION.SDK_INT > 10) {
                builder = new AlertDialog.Builder(context, R.style.transparentDialog);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_config_input, null);
            final EditText editText = (EditText) view.findViewById(R.id.input_edt);
            editText.setText(msg);
            // Puts the cursor after the prefilled text. A null msg throws here, and the catch
            // below swallows it, so no dialog appears.
            editText.setSelection(msg.length());
            builder.setView(view);

            // Together with setCanceledOnTouchOutside(false) below, this means neither the back
            // key nor an outside touch closes the dialog. Only the two buttons do, and AlertDialog
            // dismisses itself after either button's listener runs.
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the raw text, untrimmed and possibly empty. The custom input dialogs
                    // below trim their text and reject blanks.
                    if (callBack != null) callBack.onPositiveButton(editText.getText().toString());
                }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) callBack.onNegativeButton(null);
                }
            });

            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        } catch (Exception e) {
            // Failures, such as a window error when the activity is finishing, are only logged.
            // The method returns nothing, so the caller cannot tell that no dialog was shown.
            Log.e("gw", "simpleDialog:activity is not running!");
        }
    }

    /**
     * Reuses the room-input layout, sets its title to the rename-Bluetooth string and shows msg as
     * a hint, so the field starts empty and the user must type a new value. Returns the shown
     * dialog, or null if no window was available or building failed.
     */
    public static Dialog showInputBluetoothDialog(final Activity context, String msg, final DialogCallBack<String> callBack) {
        Dialog dialog = null;
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_input_room, null);
            dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            // The back key cancels the dialog without calling the callback.
            dialog.setCancelable(true);
            TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
            final EditText inputText = (EditText) view.findViewById(R.id.hint_text);
            TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
            TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
            title_tv.setText(context.getString(R.string.modify_bluetooth_name));
            inputText.setHint(msg);
            // This final copy lets the anonymous listeners capture the dialog, because the dialog
            // variable itself is reassigned in the catch.
            final Dialog finalDialog = dialog;
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                // The width is 80% of the screen width, truncated by the int cast. For example,
                // 1080 px gives 864 and 1081 px gives 864.8, stored as 864.
                p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
                dialogWindow.setAttributes(p);
            } else {
                // Returns without showing anything, and the built dialog is dropped.
                return null;
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel() closes the dialog without calling the callback.
                    finalDialog.cancel();
                }
            });
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is trimmed first, so input made only of spaces counts as empty. In
                    // that case a toast appears and the dialog stays open for another try.
                    String msg = inputText.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                    } else {
                        // The callback runs before cancel(), so it sees the dialog still showing.
                        if (callBack != null) callBack.onPositiveButton(msg);
                        finalDialog.cancel();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            // Callers must check for null before using the returned dialog.
            dialog = null;
        }
        return dialog;
    }

    /**
     * 输入房间名字对话框
     *
     * @param context
     * @param msg
     * @param callBack
     * @return
     */
    public static Dialog showInputRoomDialog(final Activity context, String msg, final DialogCallBack<String> callBack) {
        // Same flow as showInputBluetoothDialog on the same layout, except that the layout's own
        // title text is left unchanged.
        Dialog dialog = null;
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_input_room, null);
            dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            final EditText editText = (EditText) view.findViewById(R.id.hint_text);
            TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
            TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
            editText.setHint(msg);
            final Dialog finalDialog = dialog;
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
                dialogWindow.setAttributes(p);
            } else {
                return null;
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalDialog.cancel();
                }
            });
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String msg = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                    } else {
                        if (callBack != null) callBack.onPositiveButton(msg);
                        finalDialog.cancel();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            dialog = null;
        }
        return dialog;
    }


    /**
     * 输入对话框，确认后不关闭
     *
     * @param context
     * @param msg
     * @param callBack
     */
    public static Dialog showInputDialog(final Activity context, String msg, final DialogCallBack<String> callBack) {
        // Like the other input dialogs, except that a valid commit calls the callback and leaves
        // the dialog open. The caller closes it through the returned Dialog, and every further
        // valid tap calls the callback again.
        Dialog dialog = null;
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_input, null);
            // 创建一个自定义的对话框
            dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            final EditText editText = (EditText) view.findViewById(R.id.edit_text);
            TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
            TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
            editText.setHint(msg);
            final Dialog finalDialog = dialog;
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
                dialogWindow.setAttributes(p);
            } else {
                return null;
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalDialog.cancel();
                }
            });
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String msg = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                    } else {
                        // No cancel() follows here, so the dialog stays showing after the
                        // callback.
                        if (callBack != null) callBack.onPositiveButton(msg);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            dialog = null;
        }
        return dialog;
    }

    /**
     * 添加对话框
     */
    public static Dialog showAddDialog(final Activity context, String msg, final DialogCallBack<String> callBack) {
        // Same flow as showInputRoomDialog, using the dialog_add layout and its edit_text field.
        Dialog dialog = null;
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_add, null);
            // 创建一个自定义的对话框
            dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            final EditText editText = (EditText) view.findViewById(R.id.edit_text);
            TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
            TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
            editText.setHint(msg);
            final Dialog finalDialog = dialog;
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
                dialogWindow.setAttributes(p);
            } else {
                return null;
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalDialog.cancel();
                }
            });
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String msg = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                    } else {
                        if (callBack != null) callBack.onPositiveButton(msg);
                        finalDialog.cancel();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            dialog = null;
        }
        return dialog;
    }

    /**
     * 输入PIN码对话框
     */
    public static Dialog showChangePinDialog(final Activity context, String title, String msg, final DialogCallBack<String> callBack) {
        Dialog dialog = null;
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_input_pin, null);
            // 创建一个自定义的对话框
            dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            // The back key is ignored, so only the Cancel button or a non-blank commit closes this
            // dialog.
            dialog.setCancelable(false);
            TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
            title_tv.setText(title);
            final EditText editText = (EditText) view.findViewById(R.id.edit_text_pin);
            TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel_pin);
            TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit_pin);
            editText.setHint(msg);
            // The value still reaches the callback as a trimmed String, so leading zeros such as
            // in "0123" are kept.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);//设置数字键盘
            final Dialog finalDialog = dialog;
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
                dialogWindow.setAttributes(p);
            } else {
                return null;
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalDialog.cancel();
                }
            });
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String msg = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                    } else {
                        if (callBack != null) callBack.onPositiveButton(msg);
                        finalDialog.cancel();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            dialog = null;
        }
        return dialog;
    }

    /**
     * 显示一轮数据对话框
     */
    public static Dialog showOneWheelDialog(Activity context, final String[] array, final DialogCallBack<String> callBack) {
        Dialog dialog = null;
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_one_wheel, null);
            // 创建一个自定义的对话框
            dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            // Reset so that committing without turning the wheel parses "0" and returns array[0].
            witch = "0";
            ArrayWheelAdapter adapterData = new ArrayWheelAdapter(context, (Object[]) array);

            final WheelView wheelView01 = (WheelView) view.findViewById(R.id.wheelView);
            TextView btnCancel = (TextView) view.findViewById(R.id.air_btn_cancel);
            TextView btnCommit = (TextView) view.findViewById(R.id.air_btn_commit);
            wheelView01.setViewAdapter(adapterData);
            wheelView01.setCyclic(true);

            OnWheelChangedListener onDataChanged = new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Reads the wheel's current item rather than newValue and stores it as a
                    // decimal string. For example, item 4 becomes "4", and commit then returns
                    // array[4].
                    int c1 = wheelView01.getCurrentItem();
                    witch = c1 + "";
                }
            };
            wheelView01.addChangingListener(onDataChanged);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                // This picker spans the full screen width and sits at the bottom, unlike the
                // centred 80%-wide input dialogs.
                p.width = d.widthPixels * 1; // 宽度设置为屏幕宽度
                dialogWindow.setAttributes(p);
            } else {
                return null;
            }
            final Dialog finalDialog = dialog;
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null, so the default handler does nothing and cancel() closes the
                    // dialog.
                    callBack.onNegativeButton(null);
                    finalDialog.cancel();
                }
            });
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the stored index back into an int to select the array entry. With an
                    // empty array, array[0] throws here; this runs outside the try above, so the
                    // exception is not caught.
                    int where = Integer.valueOf(witch);
                    callBack.onPositiveButton(array[where]);
                    finalDialog.cancel();
                    finalDialog.dismiss();
                }

            });
            dialog.show();
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            dialog = null;
        }
        return dialog;
    }

    /**
     * 显示二轮数据对话框
     */
    public static Dialog showTwoWheelDialog(Activity context, final DialogCallBack<String> callBack) {
        Dialog dialog = null;
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_two_wheel, null);
            // 创建一个自定义的对话框
            dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            // Reset to the time the wheels start at, so committing before any wheel moves passes
            // "00:00".
            witch = "00:00";
            NumericWheelAdapter adapterHour = new NumericWheelAdapter(context, 0, 23, "%02d");
            // The minute adapter's bounds are both 0, so the second wheel offers only "00" and
            // every committed value ends in ":00".
            NumericWheelAdapter adapterMin = new NumericWheelAdapter(context, 0, 0, "%02d");
            final WheelView wheelView1 = (WheelView) view.findViewById(R.id.wheelView1);
            final WheelView wheelView2 = (WheelView) view.findViewById(R.id.wheelView2);

            TextView btnCancel = (TextView) view.findViewById(R.id.air_btn_cancel);
            TextView btnCommit = (TextView) view.findViewById(R.id.air_btn_commit);

            wheelView1.setViewAdapter(adapterHour);
            wheelView1.setCyclic(true);
            wheelView1.setCurrentItem(0);

            wheelView2.setViewAdapter(adapterMin);
            wheelView2.setCyclic(false);
            wheelView2.setCurrentItem(0);

            OnWheelChangedListener onDataChanged = new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    int c1 = wheelView1.getCurrentItem();
                    int c2 = wheelView2.getCurrentItem();
                    // Formats both wheel positions with two-digit zero padding. For example, hour
                    // item 7 and minute item 0 give "07:00".
                    witch = String.format("%1$02d:%2$02d", c1, c2);
                }
            };
            wheelView1.addChangingListener(onDataChanged);
            wheelView2.addChangingListener(onDataChanged);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.width = d.widthPixels; // 宽度设置为屏幕宽度
                dialogWindow.setAttributes(p);
            } else {
                return null;
            }
            final Dialog finalDialog = dialog;
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onNegativeButton(null);
                    finalDialog.cancel();
                }
            });
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If witch is empty, a toast replaces the callback. Either way, the dismiss()
                    // below closes the dialog.
                    if (TextUtils.isEmpty(witch)) {
                        MyToastUtil.showToastShort(context, R.string.input_is_empty);
                        finalDialog.cancel();
                    } else {
                        callBack.onPositiveButton(witch);
                    }
                    finalDialog.dismiss();
                }

            });
            dialog.show();
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            dialog = null;
        }
        return dialog;
    }


    /**
     * 显示二轮时间数据对话框
     */
    public static void showTwoWheelTimeDialog(Activity context, final DialogCallBack<String> callBack) {
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_two_wheel, null);
            // 创建一个自定义的对话框
            final Dialog dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            // Starts as the time the wheels show, so confirming before any wheel moves passes
            // "00:00"; after a move, witch becomes "HH:MM".
            witch = "00:00";
            // Hour wheel bounds are 0 and 23, and the minute wheel's are 0 and 59. Both wheels
            // wrap around.
            NumericWheelAdapter adapterHour = new NumericWheelAdapter(context, 0, 23, "%02d");
            NumericWheelAdapter adapterMin = new NumericWheelAdapter(context, 0, 59, "%02d");
            final WheelView wheelView1 = (WheelView) view.findViewById(R.id.wheelView1);
            final WheelView wheelView2 = (WheelView) view.findViewById(R.id.wheelView2);

            TextView btnCancel = (TextView) view.findViewById(R.id.air_btn_cancel);
            TextView btnCommit = (TextView) view.findViewById(R.id.air_btn_commit);

            wheelView1.setViewAdapter(adapterHour);
            wheelView1.setCyclic(true);
            wheelView1.setCurrentItem(0);

            wheelView2.setViewAdapter(adapterMin);
            wheelView2.setCyclic(true);
            wheelView2.setCurrentItem(0);

            OnWheelChangedListener onDataChanged = new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Pads each position by hand to two digits. For example, hour 9 and minute 30
                    // give "09" + ":" + "30" = "09:30".
                    int c1 = wheelView1.getCurrentItem();
                    String c1a = "";
                    if (c1 < 10) {
                        c1a = "0" + c1;
                    } else {
                        c1a = c1 + "";
                    }
                    int c2 = wheelView2.getCurrentItem();
                    String c2a = "";
                    if (c2 < 10) {
                        c2a = "0" + c2;
                    } else {
                        c2a = c2 + "";
                    }
                    witch = c1a + ":" + c2a;
                }
            };
            wheelView1.addChangingListener(onDataChanged);
            wheelView2.addChangingListener(onDataChanged);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.width = d.widthPixels; // 宽度设置为屏幕宽度
                dialogWindow.setAttributes(p);
            } else {
                // Without a window the dialog is never shown and the caller gets no signal.
                return;
            }
            final Dialog finalDialog = dialog;
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onNegativeButton(null);
                    finalDialog.cancel();
                }
            });
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(witch)) {
                        MyToastUtil.showToastShort(context, R.string.input_is_empty);
                        finalDialog.cancel();
                    } else {
                        callBack.onPositiveButton(witch);
                    }
                    // Runs after either branch, so a commit always closes the picker.
                    finalDialog.dismiss();
                }

            });
            dialog.show();
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
        }
    }


    /**
     * 确认框
     *
     * @param msg      dialog显示正文
     * @param callBack 回调函数
     */
    public static Dialog confirmDialog(String msg, Context context, final DialogCallBack callBack) {
        // Uses a raw DialogCallBack and passes the DialogInterface to both handlers, so the
        // default implementations call dismiss on it. The back key cancels without calling either
        // handler, while touching outside the dialog does nothing.
        AlertDialog alertDialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.remind));
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) callBack.onPositiveButton(dialog);
                }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) callBack.onNegativeButton(dialog);
                }
            });
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            Log.e("gw", "simpleDialog:activity is not running!");
            alertDialog = null;
        }
        // Returns the shown AlertDialog, or null if building or showing threw.
        return alertDialog;
    }


}
