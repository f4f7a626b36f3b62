package com.lge.p2p.transport.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.p2p.device.DeviceMgr;

/**
 * Turns the adapter's and devices' broadcasts into ICbBluetoothReceiver calls; found devices go
 * to DeviceMgr.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    private ICbBluetoothReceiver mCb;

    public void setICbBluetoothReceiver(ICbBluetoothReceiver cb) {
        mCb = cb;
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            mCb.onBTEnabled(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            mCb.updateDevice();
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            DeviceMgr.getInstance(context).add(device.getName(), device.getAddress(), false);
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            mCb.setBondingState(intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1));
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            mCb.aclConnected();
        }
    }

    public interface ICbBluetoothReceiver {
        void onBTEnabled(boolean isOn);

        void updateDevice();

        void setBondingState(int bondState);

        void aclConnected();
    }
}
