/*
 * Shows a dialog where the user either picks an existing room name from a list or types a new one,
 * then reports the choice through an OnDialogClicked callback. setList supplies the names and
 * preselects the first entry, or none when the list is empty. onViewCreated wires the list, the
 * "add new room" row and the buttons, and onResume clears the text field and syncs the checkbox
 * and list highlight with selectedPosition. The checkbox acts as the mode flag: checked means a
 * new room is being created, unchecked means a list entry is chosen.
 */
package com.fentalia.app.germanybluetooth.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.SelectRoomDialogAdapter;

import java.util.ArrayList;

import utils.MyToastUtil;

public class SelectOrAddRoomDialogFragment extends DialogFragment {
    private OnDialogClicked callback;
    private EditText newRoomEt;
    private CheckBox selectedCb;
    private ArrayList<String> list;
    private SelectRoomDialogAdapter adapter;
    /**
     * Index into list of the chosen room; -1 means no entry is chosen, which onResume maps to
     * new-room mode.
     */
    private int selectedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_or_add_room_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the platform title bar; the layout's own title view shows the heading instead.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView titleTv = (TextView) view.findViewById(R.id.action_bar_title_tv);
        ListView roomLv = (ListView) view.findViewById(R.id.room_lv);
        newRoomEt = (EditText) view.findViewById(R.id.new_room_et);
        view.findViewById(R.id.room_tv).setVisibility(View.GONE);
        selectedCb = (CheckBox) view.findViewById(R.id.selected_cb);
        View addNewRoomGv = view.findViewById(R.id.add_new_room_gv);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        TextView confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);

        titleTv.setText(getString(R.string.select_or_add_new_room));

        adapter = new SelectRoomDialogAdapter(getActivity());

        roomLv.setAdapter(adapter);

        roomLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row leaves new-room mode, and the same expression both records the
                // position and passes it to the adapter for highlighting.
                selectedCb.setChecked(false);
                adapter.notifyData(list, selectedPosition = position);
            }
        });

        addNewRoomGv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when switching into new-room mode; -1 clears the row highlight, while
                // selectedPosition keeps its last value.
                if (!selectedCb.isChecked()) {
                    selectedCb.setChecked(true);
                    adapter.notifyData(list, -1);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roomName = null;
                if (selectedCb.isChecked()) {//创建新的房间
                    roomName = newRoomEt.getText().toString().trim();
                    if (TextUtils.isEmpty(roomName)) {
                        MyToastUtil.showToastShort(getActivity(), R.string.input_room_name);
                        return;
                    }
                    // Duplicate check is an exact, case-sensitive match of the trimmed input
                    // against every listed name.
                    if (list != null && list.size() > 0) {
                        for (String aList : list) {
                            if (TextUtils.equals(roomName, aList)) {
                                MyToastUtil.showToastShort(getActivity(),
                                        String.format(getString(R.string.room_already_exist), roomName));
                                return;
                            }
                        }
                    }
                    // Limit counts bytes in the platform default charset, not characters: with
                    // UTF-8, seven three-byte characters give 21 bytes and are rejected, while 20
                    // ASCII letters pass.
                    if (roomName.getBytes().length > 20) {
                        MyToastUtil.showToastShort(getActivity(), R.string.Room_name_too_long);
                        return;
                    }
                } else {//选中列表中已存在的
                    // Guards against no selection or a position beyond a list that has since
                    // changed; returns silently without a toast.
                    if (list != null && list.size() != 0 && selectedPosition != -1 && selectedPosition < list.size()) {
                        roomName = list.get(selectedPosition);
                    } else {
                        return;
                    }
                }
                // Confirm never dismisses the dialog itself, so the callback receiver must do so.
                if (callback != null && !TextUtils.isEmpty(roomName)){
                    callback.onConfirmClicked(roomName, selectedCb.isChecked());
                }
            }
        });
        // Re-derives selectedPosition from the current list, so each new view starts on the first
        // entry, or on new-room mode when there are no rooms.
        setList(list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the dialog comes to the front, the typed name is cleared and the mode follows
        // selectedPosition.
        newRoomEt.setText(null);
        selectedCb.setChecked(selectedPosition == -1);
        adapter.notifyData(list, selectedPosition);
    }

    public interface OnDialogClicked {
        void onConfirmClicked(String roomName, boolean isNewRoom);
    }

    /**
     * Stores the given list reference; set it before the dialog is shown so onViewCreated and
     * onResume see the names.
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
        if (list == null || list.size() == 0) {
            selectedPosition = -1;
        }else {
            selectedPosition = 0;
        }
    }

    public void setDialogClickListener(OnDialogClicked callback) {
        this.callback = callback;
    }
}
