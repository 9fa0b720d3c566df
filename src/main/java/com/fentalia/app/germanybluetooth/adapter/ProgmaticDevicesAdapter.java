/*
 * Shows profile rows in a swipe-to-reveal list, each with a name, an optional index suffix and a
 * selection checkbox. generateView inflates a row once and stores a ViewHolder as its tag, and
 * fillValues then rebinds that holder to the row's ProfileBean. When a row is swiped open it is
 * recorded in shared adapter state, which callers read through isOpen and close through closeMenu.
 * Tapping either revealed menu item closes the row and passes a menu id and the position to the
 * registered listener.
 */
package com.fentalia.app.germanybluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.base.BaseSwipeAdapter;
import com.fentalia.app.germanybluetooth.bean.ProfileBean;
import com.fentalia.app.germanybluetooth.widget.swip.SimpleSwipeListener;
import com.fentalia.app.germanybluetooth.widget.swip.SwipeLayout;

import java.util.ArrayList;

public class ProgmaticDevicesAdapter extends BaseSwipeAdapter {
    private onRightMenuListener onRightMenuListener;
    private ArrayList<ProfileBean> list;
    private Context context;
    /**
     * Shared by the swipe listeners of all bound rows. It becomes true when any row opens and
     * false when any row closes, so it follows the latest swipe event rather than counting open
     * rows.
     */
    private boolean isOpen = false;
    /**
     * Holds the row most recently swiped open, and closeMenu acts only on this one. It is not
     * cleared on close, so closing it again is still attempted.
     */
    private SwipeLayout swipelayout;


    public ProgmaticDevicesAdapter(Context context, ArrayList<ProfileBean> lists) {
        this.context = context;
        this.list = lists;
    }

    /**
     * Replaces the list reference and redraws the rows. A null list shows as empty because
     * getCount returns 0 for it.
     */
    public void notifyData(ArrayList<ProfileBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void closeMenu() {
        if (swipelayout != null) {
            swipelayout.close();
        }
    }


    public boolean isOpen() {

        return isOpen;
    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ProfileBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int i, View convertView, ViewGroup viewGroup) {
        // Only a freshly inflated view gets a holder. Recycled views keep the tag set here, and
        // fillValues casts that tag back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_porgmatic, viewGroup, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        return convertView;
    }

    public void setOnRightMenuListener(ProgmaticDevicesAdapter.onRightMenuListener onRightMenuListener) {
        this.onRightMenuListener = onRightMenuListener;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final ProfileBean bean = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // The label is simpleName with indexStr appended directly when present, so "Bath" with
        // index "2" shows as "Bath2".
        String string = bean.simpleName;
        if (bean.indexStr != null) {
            string += bean.indexStr;
        }
        holder.itemDevicesTV.setText(string);
        holder.cb.setChecked(bean.isSelected);
        // The menuId is read from the tapped view's tag at click time through Integer.parseInt.
        // That tag must therefore hold a decimal integer, or the click throws
        // NumberFormatException.
        holder.modificationRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    onRightMenuListener.onRightMenuListener(
                            Integer.parseInt(holder.modificationRL.getTag().toString()), position
                    );
                }
            }
        });
        holder.deleteRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    onRightMenuListener.onRightMenuListener(
                            Integer.parseInt(holder.deleteRL.getTag().toString()), position
                    );
                }
            }
        });

        // Each bind adds a listener to the row. Every one of them writes the same adapter-wide
        // isOpen and swipelayout fields.
        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                isOpen = true;
                swipelayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                isOpen = false;

            }
        });
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the bean in place, so the selection stays in the caller's list and
                // survives view recycling. No listener is notified.
                bean.isSelected = !bean.isSelected;
            }
        });

    }

    private class ViewHolder {
        private RelativeLayout modificationRL;
        private RelativeLayout deleteRL;
        private SwipeLayout swipe;
        private TextView itemDevicesTV;
        private CheckBox cb;

        ViewHolder(View view) {
            modificationRL = (RelativeLayout) view.findViewById(R.id.modification_rl);
            deleteRL = (RelativeLayout) view.findViewById(R.id.delete_ll);
            swipe = (SwipeLayout) view.findViewById(R.id.swipe);
            itemDevicesTV = (TextView) view.findViewById(R.id.item_devices_tv);
            cb = (CheckBox) view.findViewById(R.id.cb);
        }
    }

    public interface onRightMenuListener {
        void onRightMenuListener(int menuId, int position);
    }
}
