/*
 * Shows room names in a swipe-to-reveal list with edit and delete menus behind each row.
 * generateView inflates a row and tags it with a ViewHolder, and fillValues binds the name and
 * wires the menu taps. The swipe listeners keep adapter-wide state about the most recently opened
 * row, which callers read with isOpen, reset with setOpen and close with closeMenu. A menu tap
 * closes its row and passes a menu id and the position to OnRightMenuListener.
 */
package com.fentalia.app.germanybluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.base.BaseSwipeAdapter;
import com.fentalia.app.germanybluetooth.widget.swip.SimpleSwipeListener;
import com.fentalia.app.germanybluetooth.widget.swip.SwipeLayout;

import java.util.ArrayList;

public class RoomAdapter extends BaseSwipeAdapter {
    private OnRightMenuListener onRightMenuListener;
    private ArrayList<String> list;
    private Context context;
    /**
     * This is a boxed Boolean, unboxed by isOpen. Its starting value of false keeps that unboxing
     * from meeting null.
     */
    private Boolean isOpen = false;
    /**
     * Holds the last row reported open, and closeMenu closes only this row.
     */
    private SwipeLayout swipeLayout;


    public RoomAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in the new list reference and redraws. A null list counts as zero rows.
     */
    public void notifyData(ArrayList<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Lets callers clear or set the flag themselves, apart from any swipe event.
     */
    public void setOpen(boolean open) {
        isOpen = open;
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
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the layout parameters of the
            // row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room_activity, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final String string = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.roomTV.setText(string);
        // The menu id comes from the view's tag, parsed as a decimal integer when clicked. A tag
        // that is not numeric throws NumberFormatException.
        holder.modification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the row first also runs the onClose listener below, which resets isOpen
                // before the callback runs.
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    onRightMenuListener.onRightMenuListener(
                            Integer.parseInt(holder.modification.getTag().toString()), position
                    );
                }
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    onRightMenuListener.onRightMenuListener(
                            Integer.parseInt(holder.deleteLayout.getTag().toString()), position
                    );
                }
            }
        });
        // Every bind adds a listener that writes the shared isOpen and swipeLayout fields. Opening
        // any row replaces the reference that closeMenu uses.
        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                isOpen = true;
                swipeLayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                isOpen = false;

            }
        });

    }

    public void setOnRightMenuListener(OnRightMenuListener onRightMenuListener) {
        this.onRightMenuListener = onRightMenuListener;
    }

    protected class ViewHolder {
        private RelativeLayout deleteLayout;
        private RelativeLayout modification;
        private SwipeLayout swipe;
        private TextView roomTV;


        public ViewHolder(View view) {
            deleteLayout = (RelativeLayout) view.findViewById(R.id.delete_layout);
            modification = (RelativeLayout) view.findViewById(R.id.modification_layout);
            swipe = (SwipeLayout) view.findViewById(R.id.swipe);
            roomTV = (TextView) view.findViewById(R.id.room_tv);
        }

    }

    public interface OnRightMenuListener {
        void onRightMenuListener(int menuId, int position);
    }
}
