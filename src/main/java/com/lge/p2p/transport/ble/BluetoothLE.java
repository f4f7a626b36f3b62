/*
 * Runs a two-stage device search. On API 18 and later it scans Bluetooth LE for 1380 ms, stops,
 * waits 700 ms and then asks the IBluetooth callback to start classic discovery. On older releases
 * it goes straight to classic discovery. Both delays are messages on a main-looper Handler, so
 * each step runs on the main thread.
 */
package com.lge.p2p.transport.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.p2p.utils.Logging;

public class BluetoothLE implements IBluetoothLE {

    private static final int HANDLER_STOP_BLE_DISCOVERY = 1;
    private static final int HANDLER_START_DISCOVERY = 2;
    /**
     * JELLY_BEAN_MR2 is API 18, the first release with startLeScan. Below it no scan receiver is
     * created and the LE calls are skipped.
     */
    private static final boolean sIsSupportBLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    private LeScanCallbackReceiver mLeScanCallbackReceiver;
    private IBluetooth mBluetoothManager;

    public BluetoothLE(Context context, IBluetooth IBluetooth) {
        if( sIsSupportBLE ) {
            mLeScanCallbackReceiver = new LeScanCallbackReceiver(context);
        }
        mBluetoothManager = IBluetooth;
    }

    @Override
    public void startBleDiscovery() {
        if( sIsSupportBLE ) {
            boolean ret = BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallbackReceiver);
            Logging.d("startDiscovery ret = " + ret);

            mHandler.sendEmptyMessageDelayed(HANDLER_STOP_BLE_DISCOVERY, 1380);
        } else {
            mBluetoothManager.startDiscovery();
        }
    }

    @Override
    public void stopBleDiscovery() {
        if( sIsSupportBLE ) {
            Logging.d("stopBleDiscovery");
            // Removing every pending message means a stop during the 700 ms gap also drops the
            // classic discovery that was queued.
            mHandler.removeCallbacksAndMessages(null);
            BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallbackReceiver);
        }
    }

    private void callStartDiscovery() {
        if( sIsSupportBLE ) {
            mHandler.sendEmptyMessageDelayed(HANDLER_START_DISCOVERY, 700);
        }
    }

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logging.d("handleMessage : " + msg);

            switch (msg.what) {
                case HANDLER_STOP_BLE_DISCOVERY:
                    // The stop clears the queue first, so the start message queued right after it
                    // survives.
                    stopBleDiscovery();
                    callStartDiscovery();
                    break;
                case HANDLER_START_DISCOVERY:
                    mBluetoothManager.startDiscovery();
                    break;
                default:
                    Logging.e("ERROR: out of handler message type!!!");
                    break;
            }
        }
    };
}
