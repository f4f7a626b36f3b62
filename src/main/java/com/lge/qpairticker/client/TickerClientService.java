/*
 * Started service that binds to the peer API service in the com.lge.p2p package once for each
 * start intent carrying a request key. When connected, REQUEST_INFORM asks the peer device to
 * start the ticker server service, while other keys do nothing. Each bind uses its own
 * ServiceConnection, kept in a list guarded by synchronizing on the list. The connection removes
 * and unbinds itself after handling, and onDestroy unbinds any that remain.
 */
package com.lge.qpairticker.client;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;
import com.lge.qpairticker.Logging;
import com.lge.qpairticker.TickerIntent;

import java.util.ArrayList;
import java.util.List;

public class TickerClientService extends Service {

    // extra_int_request
    public static final int REQUEST_INFORM = 0;
    /**
     * Accepted as a key, but the connection currently just unbinds without doing anything.
     */
    public static final int REQUEST_SHARING_DATA = 1;
    /**
     * Holds connections whose callback has not yet finished; every access synchronizes on this
     * list.
     */
    private List<ServiceConnection> mServiceConnectionList = new ArrayList<ServiceConnection>();

    @Override
    public void onDestroy() {
        Logging.i("onDestroy");
        synchronized (mServiceConnectionList) {
            // Connections still listed never reached their finally block, so they are unbound
            // here.
            for (ServiceConnection serviceConnection : mServiceConnectionList) {
                Logging.i("unbindService remain serviceConnection " + serviceConnection);
                unbindService(serviceConnection);
            }
        }
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logging.d();

        // The system passes a null intent when it recreates this sticky service after killing it.
        if (intent == null) {
            Logging.d("Intent is null");
            return super.onStartCommand(intent, flags, startId);
        }

        // -1 marks a missing extra; the handled keys are 0 and 1.
        final int key = intent.getIntExtra(TickerIntent.EXTRA_REQUSET, -1);

        if (key == -1) {
            Logging.d("Intent inform is null");
            return super.onStartCommand(intent, flags, startId);
        } else {
            Logging.d("Intent inform key is " + key);
        }

        // bindService to P2P
        ServiceConnection serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                IPeerContext peerService = IPeerContext.Stub.asInterface(service);
                Logging.d("binder connected peerService: " + peerService);
                // This returns before the try block, so the connection stays bound and listed
                // until onDestroy.
                if (peerService == null) {
                    Toast.makeText(getApplicationContext(), "Peer Service is not connected",
                            Toast.LENGTH_SHORT).show();
                    Logging.e(" IPeerContext service is null");
                    return;

                }

                try {
                    IPeerIntent i = peerService.newPeerIntent();
                    switch (key) {

                    case REQUEST_INFORM:
                        i.setAction(TickerIntent.ACTION_P2P_START_SERVER_SERVICE);
                        i.setPackage("com.lge.p2p");
                        i.putIntExtra(TickerIntent.EXTRA_INT_HANDLING_INTENT_KEY, REQUEST_INFORM);

                        // The null arguments pass no extra callback or options with the peer start
                        // request.
                        peerService.startServiceOnPeer(i, null, null);
                        break;

                    case REQUEST_SHARING_DATA:
                        break;

                    default:
                        break;
                    }
                    Logging.d(String.valueOf(i.getAction()));

                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block also runs after a RemoteException. Removing the connection
                    // from the list stops onDestroy from unbinding it a second time, which would
                    // throw IllegalArgumentException.
                    Logging.d("call unbindService TickerClientService");

                    synchronized (mServiceConnectionList) {
                        mServiceConnectionList.remove(this);
                        unbindService(this);
                    }
                }
            }
        };

        synchronized (mServiceConnectionList) {
            Logging.d("serviceConnection add to ServiceConnectionList : " + serviceConnection);
            mServiceConnectionList.add(serviceConnection);
            // Flag 0 omits BIND_AUTO_CREATE, so onServiceConnected fires only once the peer API
            // service is running.
            bindService(new Intent("com.lge.qpair.api.r2.action_service").setPackage("com.lge.p2p"),
                    serviceConnection, 0);
            // 1 is Service.START_STICKY, which is why a null intent can arrive above.
            return 1;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logging.d("onBind connected intent: " + intent);
        return null;
    }

}
