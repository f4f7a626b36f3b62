/*
 * Shows a list of device address strings, one row per key of a map the adapter keeps beside its
 * own list. putItemAll merges new entries into the map and then rebuilds the list from every key.
 * clear empties both, so the two stay in step. getView inflates a row only when no recycled view
 * is passed, and keeps the row's TextView in the row tag.
 */
package com.lge.p2p.ui.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.p2p.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BluetoothDeviceAdapter extends ArrayAdapter<String> {

    Activity mActivity;
    LayoutInflater mInflater;
    /**
     * Only the keys reach the list and are shown; the values are stored but not read in this
     * class.
     */
    HashMap<String, String > mDeviceitems;

    public BluetoothDeviceAdapter(Activity context) {
        super(context, R.layout.p2p_setup_phone_bt_list_item, new ArrayList<String>());

        mActivity = context;
        mInflater = context.getLayoutInflater();
        mDeviceitems = new HashMap<String, String>();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public String getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ItemCache viewCache;
        // A recycled row already carries its ItemCache in the tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            row = mInflater.inflate(R.layout.p2p_setup_phone_bt_list_item, parent,
                    false);
            viewCache = new ItemCache(row);
            row.setTag(viewCache);
        } else {
            row = convertView;
            viewCache = (ItemCache) row.getTag();
        }

        String addr = getItem(position);
        viewCache.btDeviceAddr.setText(addr);

        return row;
    }

    /**
     * Merges the items into the map and shows its keys again, so a device added by an earlier
     * call keeps one row.
     */
    public void putItemAll(Map<String, String> items) {
        mDeviceitems.putAll(items);
        super.clear();
        // Keys come out in HashMap iteration order, so rows can change position after each merge.
        super.addAll(mDeviceitems.keySet());
    }

    @Override
    public void clear() {
        super.clear();
        // The map must be emptied too, or the next putItemAll would bring back the removed keys.
        mDeviceitems.clear();
    }

    public class ItemCache {

        public final TextView btDeviceAddr;

        public ItemCache(View row) {
            btDeviceAddr = (TextView) row
                    .findViewById(R.id.p2p_bt_device_addr);
        }
    }
}
