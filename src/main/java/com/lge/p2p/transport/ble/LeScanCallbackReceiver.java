/*
 * Receives LE scan results and adds nearby advertisers to the device list, reading each one's name
 * from its advertisement bytes.
 */
package com.lge.p2p.transport.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lge.p2p.device.DeviceMgr;
import com.lge.p2p.utils.Logging;

public class LeScanCallbackReceiver implements BluetoothAdapter.LeScanCallback {

    /**
     * The value is in dBm, and only readings stronger than it pass: -65 is kept, while -75 or -80
     * is dropped.
     */
    private static final int BLE_RSSI_NEAR_DEVICE_FIND = -70;
    DeviceMgr mDeviceMgr;

    public LeScanCallbackReceiver(Context context) {
        mDeviceMgr = DeviceMgr.getInstance(context);
    }

    @Override
    public void onLeScan(BluetoothDevice leDevice, int rssi, byte[] scanRecord) {
        Logging.d("call by system :: onLeScan()");

        // Only near devices that are not null
        if( rssi > BLE_RSSI_NEAR_DEVICE_FIND && leDevice != null ) {

            Logging.d("scan data : " + new String(scanRecord));
            // The record is read as text and split on '|', and the second piece becomes the name.
            // "a|Phone|x" gives "Phone", while a record with no '|' is skipped.
            String scanDataArray[] = new String(scanRecord).split("\\|");
            if( scanDataArray.length > 1 ) {
                mDeviceMgr.add(scanDataArray[1], leDevice.getAddress(), false);
                Logging.d("add device : " + leDevice.getAddress());
                Logging.d("device size : " + mDeviceMgr.getCount());
            }
        }
    }
}
