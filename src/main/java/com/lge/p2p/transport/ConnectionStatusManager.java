/*
 * Holds the current Bluetooth connection status in one process-wide instance that starts at
 * STATUS_NONE. Reads and writes are synchronized, so every thread sees the latest value.
 */
package com.lge.p2p.transport;

import com.lge.p2p.utils.Logging;

import java.util.Arrays;

public class ConnectionStatusManager {
    private static ConnectionStatusManager sConnectionStatusManager = new ConnectionStatusManager();
    private ConnectionStatus mBluetoothStatus = ConnectionStatus.STATUS_NONE;

    public static ConnectionStatusManager getInstance() {
        return sConnectionStatusManager;
    }

    public synchronized void setBluetoothStatus(ConnectionStatus status) {
        // The caller's stack is logged with commas turned into newlines, so each frame of the call
        // path shows on its own line.
        Logging.v("new bluetooth status: " + status + " from\n" + Arrays.deepToString(new Exception().getStackTrace()).replace(',', '\n'));
        mBluetoothStatus = status;
    }

    public synchronized ConnectionStatus getBluetoothStatus() {
        return mBluetoothStatus;
    }

}
