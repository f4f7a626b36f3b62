/*
 * Hosts the call client as an Android service. onCreate stores static references, picks the
 * tablet-side or phone-side action, binds to the peer service in another package, registers a
 * connection observer and hands the Bluetooth manager to the chosen action. A command that arrives
 * before the bind completes is saved and replayed from onServiceConnected; only the latest one is
 * kept. Once bound, onStartCommand probes the peer, then routes the intent to TabletSideAction
 * (only when call notifications are enabled) or to PhoneSideAction. A peer disconnect or onDestroy
 * unbinds, clears the peer reference on the side action and, for a disconnect, stops this service.
 */
package com.lge.p2pclients.call;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.p2pclients.call.action.PhoneSideAction;
import com.lge.p2pclients.call.action.TabletSideAction;
import com.lge.p2pclients.call.bluetooth.P2PCallBTManager;
import com.lge.p2pclients.call.utils.P2PCallDevUtils;
import com.lge.p2pclients.call.utils.P2PCallUtils;
import com.lge.qpair.api.r2.IPeerContext;

import java.util.ArrayList;
import java.util.List;

public class P2PCallService extends Service {

	private final String TAG = "P2PCallService";
	
	/**
	 * Static handles read by other classes, for example P2PCallReceiver and P2PCallRinger through
	 * getInstance; both are set in onCreate.
	 */
	private static Service sCallService;
	
	boolean mIsTablet;
	
	private TabletSideAction mTs;
	private PhoneSideAction mPs;
	private P2PCallBTManager mBTMngr;
	
    private  ServiceConnection mServiceConnection = null;
	private  IPeerContext mPeerService = null;
	private static Context sMe;	

	/**
	 * Pending start arguments, held while the peer binder is not yet connected.
	 */
	boolean mFirstStart = false;
	int mStartFlags;
	int mStartId;
	Intent mStartIntent;
	
	/**
	 * Holds a connection between the bind call and its onServiceConnected callback; access is
	 * synchronized on the list itself.
	 */
	private List<ServiceConnection> mServiceConnectionList	= new ArrayList<ServiceConnection>();
	
	@Override
	public void onCreate() {
		P2PCallUtils.logd(TAG, "onCreate()");
		super.onCreate();
		
		sMe = this.getApplicationContext();
		sCallService = this;
		
		mIsTablet = P2PCallUtils.getIsTablet(getApplicationContext());

		P2PCallUtils.logd(TAG,"sMe : " +sMe+" this : "+this);
		P2PCallUtils.logd(TAG,"mIsTablet : "+mIsTablet);
		
        if (mIsTablet) 
        	mTs = TabletSideAction.getInstance();
        else
        	mPs = PhoneSideAction.getInstance();
        
	    mServiceConnection = new ServiceConnection() {
	    	
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
	            
	            P2PCallUtils.logd(TAG,"onServiceConnected()");
	            
				synchronized (mServiceConnectionList) 
				{
					// Inside the anonymous class, this is the same object as mServiceConnection,
					// so the entry added before binding is removed.
					mServiceConnectionList.remove(this);
				}
				
				// Peer service is now ready for use.
				mPeerService = IPeerContext.Stub.asInterface(service);
	            
	            P2PCallUtils.logd(TAG, " - binder connected : " + String.valueOf(mPeerService));
	            if (mIsTablet)
	            	mTs.setService(mPeerService);
                else
	            	mPs.setService(mPeerService);

	    	    // Only the most recent command received before the bind is kept. Earlier ones are
	    	    // overwritten in onStartCommand. It runs once the side action has the peer.
	    	    if (mFirstStart ) {
	                // Handle the pending command.
	                onStartCommand (mStartIntent, mStartFlags, mStartId);
	            }
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
				// Unbinds this connection and the Bluetooth profile, clears the peer on the side
				// action, then stops this service through the application context using a
				// package-restricted intent.
				unbindService(mServiceConnection);
				getBTManager().unBindProfileService();
				
				mPeerService = null;
				P2PCallUtils.logd(TAG, "onServiceDisconnected : "+ String.valueOf(mPeerService));
				 
				if (mIsTablet) {
	            	mTs.disconnectQPair();
	            	mTs.setService(mPeerService);
	            }
	            else
	            	mPs.setService(mPeerService);
	            
				P2PCallService.this.getApplicationContext().stopService(
							new Intent("com.lge.p2pclients.call.P2PCallService").setPackage(sMe.getPackageName()));
				}
		};

		if (mPeerService == null) {
			
			synchronized (mServiceConnectionList) 
			{
				mServiceConnectionList.add(mServiceConnection);
			}
		
			// Flag 0 omits BIND_AUTO_CREATE, so this bind does not create the peer service itself;
			// the connection arrives only once that service is running.
			if(!bindService(new Intent("com.lge.qpair.api.r2.action_service").setPackage("com.lge.p2p"),
							mServiceConnection, 
							0)) 
			{
				P2PCallUtils.logd(TAG, "bindService fail : mPeerService is null...");
				
				mPeerService = null;
			}
		}
		
		// Seeds the cached connection state before the observer registered below starts reporting
		// changes.
		P2PCallUtils.setP2PCallConnectionState(P2PCallDevUtils.getIsP2PConnectionState());
		P2PCallUtils.logd(TAG,"connection state : " +P2PCallDevUtils.getIsP2PConnectionState());
		
        P2PCallUtils.registerP2PConnectionObserver(sMe);
		
    	mBTMngr = getBTManager();
    	
    	if (mIsTablet) 
    		mTs.setBTMngr(mBTMngr);
        else
    		mPs.setBTMngr(mBTMngr);
	}
	
	/**
	 * Returns the application context, not the service; use getCallService for the Service object.
	 */
	public static Context getInstance() {
		return sMe;
	}
	
	public static Service getCallService() {
		return sCallService;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		P2PCallUtils.logd(TAG, "onStartCommand() - mFirstStart : " + mFirstStart);
		
		// Before the peer connects, each call overwrites the saved intent, flags and id, and the
		// command is handled later from onServiceConnected.
		if (mPeerService == null) {
			P2PCallUtils.logd(TAG, "mPeerService" +" : "+ "null");
			mStartIntent = intent;
			mStartFlags = flags;
			mStartId = startId;
			mFirstStart = true;		
		} else {

			// A null intent, as on a sticky restart, is passed straight to the default handling.
			if (intent == null) {
				return super.onStartCommand (intent, flags, startId);
			} 
			
			mFirstStart = false;
            String action = intent.getAction();
			
			P2PCallUtils.logd(TAG, "*** action="+action);
			P2PCallUtils.logd(TAG, "*** mService="+mPeerService);

			// The returned peer intent is not kept; the call acts as a check that the binder
			// responds, and a RemoteException drops this command.
			try{
				mPeerService.newPeerIntent().setClassName( 
						"com.lge.p2p", 
						"com.lge.p2pclients.call.P2PCallService");
			} catch (RemoteException e1) {
				P2PCallUtils.loge(TAG, "peerIntent error: " + e1);
				e1.printStackTrace();
				return super.onStartCommand (intent, flags, startId);
			}
			
		    if (mIsTablet) {
		    	// With call notifications disabled, the tablet disconnects from the peer instead
		    	// of handling the intent.
		    	if (P2PCallDevUtils.queryCallNotificationEnable(this, true)) {
		    		mTs.handleIntent(intent);
		    		
		    		mBTMngr = getBTManager();
		    		if (mIsTablet) 
		    			mTs.setBTMngr(mBTMngr);
		    		else
		    			mPs.setBTMngr(mBTMngr);
		        } else {					        
		        	mTs.disconnectQPair();
		        	P2PCallUtils.logd(TAG,"KEY_USE_NOTIFICATION : false");

		        }
			} else {
		    	mPs.handleIntent(intent);        
		    }
        }	
		
		return super.onStartCommand (intent, flags, startId);
	}

	
	@Override
	public void onDestroy() {
		P2PCallUtils.logd(TAG, "onDestroy");
		
    	// Only the phone side unregisters the connection observer here.
    	if (!mIsTablet) {
	        P2PCallUtils.unregisterP2PConnectionObserver(sMe);
    	}
    	
		getBTManager().unBindProfileService();
		
    	 // Unbinding and clearing the side action happen only when a peer binder was connected.
    	 if (mPeerService != null) {
             mPeerService = null;

             unbindService(mServiceConnection);
             
             if (mIsTablet) {
                 mTs.abandonAudioMode();
	            mTs.disconnectQPair();
             	mTs.setService(mPeerService);
             }
             else {
             	mPs.setService(mPeerService);
             }
             
             P2PCallUtils.logd(TAG, "onDestroy : mPeerService -> null");
         }
         
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {	
		return null;
	}

	/**
	 * Asks P2PCallBTManager for a manager on each call, using the stored application context, and
	 * caches the result in mBTMngr.
	 */
	public P2PCallBTManager getBTManager() 
	{
		P2PCallUtils.logd(TAG,"getBTManager"+mBTMngr);
		
		mBTMngr = P2PCallBTManager.getBTManager(sMe);
		
		return mBTMngr;
	}
}
