package com.lge.p2p.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Re-collects the app version whenever a package is added, removed or replaced.
 */
public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * Call die with the same context afterwards. The "package" scheme is required because these
     * broadcasts carry a package: data URI, and a filter without a scheme would not match them.
     */
    public void bear(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void die(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any package's change triggers this, not only this app's.
        Collector.collectAppVersionCode(context);
    }
}
