/*
 * Runs on the server side; for each start command it binds to the peer service and acts on the
 * intent's handling key. GET_INFORM clears saved client package info, gathers screen state and
 * sends share requests; if none succeed, it sends the bare server info to the peer at once and
 * stops. SEND_INFORM passes an app's reply to the pending mSendingData, and once all replies are
 * in it broadcasts the full peer intent and stops. Each command adds its own ServiceConnection to
 * a list. Connections that finish remove and unbind themselves, and onDestroy unbinds any left.
 */
package com.lge.qpairticker.server;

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
import com.lge.qpairticker.TickerServerInfoId;
import com.lge.qpairticker.TickerSetting;

import java.util.ArrayList;
import java.util.List;

public class TickerServerService extends Service {
	/**
	 * Values of extra_int_handling_intent_key; the default of -1 matches neither, so such a
	 * connection does nothing.
	 */
	public static final int GET_INFORM = 0;
	public static final int SEND_INFORM = 1;

	/**
	 * Shared across start commands: set by GET_INFORM, read by later SEND_INFORM commands, and
	 * cleared at once when no app shares.
	 */
	private TickerServerSendingData mSendingData;
	/**
	 * All access to this list happens while synchronized on the list itself.
	 */
	private List<ServiceConnection> mServiceConnectionList = new ArrayList<ServiceConnection>();

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Logging.d("Start Ticker Servier service");
		if (intent == null) {
			Logging.d("intent is null");
			// A sticky restart delivers a null intent; it is passed to the base handling without
			// binding.
			return super.onStartCommand(intent, flags, startId);
		}
		// The intent is captured so its extras can still be read when the bind completes later.
		ServiceConnection serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, final IBinder service) {
				final IPeerContext peerService = IPeerContext.Stub.asInterface(service);
				Logging.d("binder connected peerService: " + peerService);
				if (peerService == null) {
					Toast.makeText(getApplicationContext(), "Peer Service is not connected", Toast.LENGTH_SHORT).show();
					Logging.d(" peerService is null");
					return;
				} else {
					try {

						int key = intent.getIntExtra("extra_int_handling_intent_key", -1);
						Logging.d("key : " + key);
						if (key == GET_INFORM) {
							/*
							 * When P2P connection established, previous client
							 * application's information in TickerSetting should
							 * be deleted
							 */
							TickerSetting.deletePreviousPackageInfo(getApplicationContext());

							TickerServerGetSendingInfo serverInfo = new TickerServerGetSendingInfo();
							// Reference IDs for this request are based on the current time in
							// milliseconds.
							TickerServerInfoId infoId = new TickerServerInfoId(System.currentTimeMillis());
							int shareAppCount = serverInfo.getShareDataAppCountAndgetScreenInform(
									TickerServerService.this.getBaseContext(), infoId);
							mSendingData = new TickerServerSendingData(shareAppCount, infoId,
									serverInfo.getAppComponetName(), serverInfo.getQslidePackage());
							// With a nonzero count, this connection stays bound and mSendingData
							// stays set until the SEND_INFORM replies complete it.
							if (shareAppCount == 0) {
								IPeerIntent peerIntent = mSendingData.getSendingPeerIntentforNoShareData(peerService
										.newPeerIntent());
								mSendingData = null;
								sendBroadcastPeerIntentToClient(peerService, peerIntent);
								stopTickerServerService();
							}
						} else if (key == SEND_INFORM) {
							if (mSendingData == null) {
								Logging.d("mSendingData is null");
								return;
							}

							// When the reply is not the last one expected, the connection returns
							// without stopping and stays in the list.
							if (mSendingData.saveShareAppData(intent)) {
								IPeerIntent peerIntent = mSendingData.getSendingPeerIntentWithShareData(peerService
										.newPeerIntent());
								sendBroadcastPeerIntentToClient(peerService, peerIntent);
								stopTickerServerService();
							} else {
								Logging.d("Sendingintent was not yet ready");
								return;
							}
						}
					} catch (RemoteException e) {
						// Any remote failure ends this connection and stops the service.
						Logging.d("RemoteException");
						stopTickerServerService();
						return;
					}
				}

			}

			private void sendBroadcastPeerIntentToClient(IPeerContext peerService, IPeerIntent peerIntent)
					throws RemoteException {
				// A null intent, such as one returned after a count mismatch, sends nothing, but
				// the caller still stops the service.
				if (peerIntent == null) {
					Logging.d("peerIntent is null");
					return;
				} else {
					peerService.sendBroadcastOnPeer(peerIntent, null, null);
					Logging.d("sendBroadcastOnPeer :" + peerIntent.getAction());
				}
			}

			private void stopTickerServerService() {
				Logging.d(" stopTickerServerService");
				// Removing and unbinding under the lock keeps onDestroy from unbinding the same
				// connection a second time.
				synchronized (mServiceConnectionList) {
					mServiceConnectionList.remove(this);
					TickerServerService.this.unbindService(this);
				}
				TickerServerService.this.stopSelf();
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				Logging.d("onServiceDisconnected " + this);
			}
		};

		synchronized (mServiceConnectionList) {
			Logging.d("serviceConnection add to ServiceConnectionList : " + serviceConnection);
			mServiceConnectionList.add(serviceConnection);
			// Flag 0 omits BIND_AUTO_CREATE, so onServiceConnected runs only once the peer service
			// exists.
			this.bindService(new Intent("com.lge.qpair.api.r2.action_service").setPackage("com.lge.p2p"),
					serviceConnection, 0);
		}

		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Logging.i("onDestroy");

		synchronized (mServiceConnectionList) {
			for (ServiceConnection sc : mServiceConnectionList) {
				Logging.i("unbindService remain serviceConnection " + sc);
				this.unbindService(sc);
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logging.d("onBind is null");
		return null;
	}
}
