/*
 * List adapter for the devices in a room, where each row is a swipe layout with a coloured
 * connection dot, the device name and either a battery bar or a clock icon, plus a hidden menu
 * with modify and delete entries. Rows are bound in two steps: initializeViews sets the colour,
 * the name and which widgets show, while fillValues sets the battery level and wires the menu and
 * swipe callbacks. Menu taps and clock taps go to listeners registered through the setters, and
 * the adapter tracks whether a row is open and which layout last opened so closeMenu can shut it.
 */
package com.fentalia.app.germanybluetooth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.base.BaseSwipeAdapter;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.RoomBean;
import com.fentalia.app.germanybluetooth.widget.swip.SimpleSwipeListener;
import com.fentalia.app.germanybluetooth.widget.swip.SwipeLayout;

import java.util.ArrayList;

public class DeviceDetailAdapter extends BaseSwipeAdapter {
    /**
     * Replaced wholesale by setList; getCount and getItem treat a null list as empty.
     */
    private ArrayList<DeviceDetailsBean> list = new ArrayList<>();
    private RoomBean roomBean;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Null until a row opens or setOpen is called; isOpen reads null as false.
     */
    private Boolean isOpen;
    /**
     * Last row layout reported as opened; onClose does not clear it, so closeMenu targets that
     * layout even after it has shut.
     */
    private SwipeLayout swipeLayout;
    private onRightMenuListener onRightMenuListener;
    private WidgetClickListener widgetListener;

    public interface onRightMenuListener {
        /**
         * menuType is the integer tag of the tapped menu layout, and position is the row index.
         */
        public void onRightMenuClicked(int menuType, int position);
    }

    public DeviceDetailAdapter(Context context, RoomBean roomBean) {
        this.context = context;
        this.roomBean = roomBean;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public DeviceDetailsBean getItem(int position) {
        // With a non-null list, an out-of-range position throws from ArrayList.get.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isOpen() {
        return isOpen != null && isOpen;
    }

    public void setOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void closeMenu() {
        if (swipeLayout != null) {
            swipeLayout.close();
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, View convertView, ViewGroup parent) {
        // New rows store their ViewHolder as the tag, which getView and fillValues later read
        // back.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_device_detail, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refreshed here before the base class takes over; fresh rows are bound
        // in generateView.
        if (convertView != null) {
            initializeViews(getItem(position), position, (ViewHolder) convertView.getTag());
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public void fillValues(int position, View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // Negative battery values are shown as 0, so -1 gives the text "0" and an empty bar.
        int battery = getItem(position).battery>=0?getItem(position).battery:0;
        holder.batteryTV.setText(String.valueOf(battery).toString());
        holder.battery.setProgress(battery);

        holder.modificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swipe closes first, hiding the menu before the listener acts on the row.
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    // The layout's tag must parse as an integer, or parseInt throws.
                    onRightMenuListener.onRightMenuClicked(Integer.parseInt(holder.modificationLayout.getTag().toString()), position);
                }
            }
        });

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    onRightMenuListener.onRightMenuClicked(Integer.parseInt(holder.deleteLayout.getTag().toString()), position);
                }
            }
        });

        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Swipe state is shared by all rows: any row that opens sets isOpen to true, and
                // any row that closes sets it to false.
                isOpen = true;
                swipeLayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                isOpen = false;
            }
        });
    }

    public void setOnRightMenuListener(DeviceDetailAdapter.onRightMenuListener onMenuListener) {
        this.onRightMenuListener = onMenuListener;
    }

    public void setWidgetClickListener(WidgetClickListener listener) {
        this.widgetListener = listener;
    }

    protected class ViewHolder {
        public TextView settingsColor;
        public TextView deviceName;
        public TextView percentTV, batteryTV;
        protected SwipeLayout swipe;
        protected RelativeLayout modificationLayout, deleteLayout;
        protected ImageView time1;
        protected ProgressBar battery;
        /**
         * Updated in initializeViews so the clock listener, set once per holder, reports the row
         * currently bound.
         */
        protected int position;

        public ViewHolder(View root) {
            deviceName = (TextView) root.findViewById(R.id.device_name);
            time1 = (ImageView) root.findViewById(R.id.time1);

            swipe = (SwipeLayout) root.findViewById(R.id.swipe);
            modificationLayout = (RelativeLayout) root.findViewById(R.id.modification_rl);
            deleteLayout = (RelativeLayout) root.findViewById(R.id.delete_rl);
            battery = (ProgressBar) root.findViewById(R.id.battery);
            batteryTV = (TextView) root.findViewById(R.id.battery_tv);
            percentTV = (TextView) root.findViewById(R.id.percent_tv);
            settingsColor = (TextView) root.findViewById(R.id.settings_color);

            time1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (widgetListener != null) {
                        widgetListener.onClockClicked(position);
                    }
                }
            });

        }
    }

    protected void initializeViews(DeviceDetailsBean item, int position, DeviceDetailAdapter.ViewHolder viewHolder) {
        // A null item leaves the row views as they were, including a recycled row's previous
        // contents.
        if (item != null) {
            if (item.connected) {
                viewHolder.settingsColor.setBackgroundResource(R.drawable.bottom_oval_green);
            } else {
                viewHolder.settingsColor.setBackgroundResource(R.drawable.bottom_oval_red);
            }
            viewHolder.deviceName.setText(item.showName);
            // Devices whose original name equals this resource string show the clock icon instead
            // of the battery widgets.
            if (TextUtils.equals(item.originalName,context.getString(R.string.NAL_progtime_blue))) {
                viewHolder.time1.setVisibility(View.VISIBLE);
                viewHolder.battery.setVisibility(View.GONE);
                viewHolder.batteryTV.setVisibility(View.GONE);
                viewHolder.percentTV.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                viewHolder.time1.setVisibility(View.INVISIBLE);
                viewHolder.battery.setVisibility(View.VISIBLE);
                viewHolder.batteryTV.setVisibility(View.VISIBLE);
                viewHolder.percentTV.setVisibility(View.VISIBLE);
            }

            viewHolder.position = position;
        }
    }

    public void setList(ArrayList<DeviceDetailsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface WidgetClickListener {
        void onClockClicked(int position);
    }
}
