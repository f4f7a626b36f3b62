/*
 * Hosts the peer-to-peer service: onCreate registers with the default EventBus, posts a sticky
 * StateChanged(true) unless a runtime permission was found revoked, and builds the R1 and R2
 * binders that onBind picks by action. onStartCommand either stops the service or turns the
 * connection module on, and sticky STATE_CHANGED broadcasts announce the state. LocalIntent events
 * pass through the policies and a resolvability check, then launch as an activity, broadcast or
 * service, with success or error callbacks sent back through FlowEvent.Send.
 */
package com.lge.p2p;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.p2p.connection.IConnection;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.module.Policies;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.Utils;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.LocalMessage;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PeerServiceR1 extends Service {

    /**
     * The default bus. This service stays registered from onCreate until onDestroy, and in that
     * window the onEvent methods below receive events.
     */
    private EventBus mEventBus;

    private IBinder mBinderR1;
    private IBinder mBinderR2;

    /**
     * Registered in onCreate and unregistered at the start of onDestroy.
     */
    private final UserSwitchReceiver mUserSwitchReceiver = new UserSwitchReceiver();

    /**
     * When true in a start intent, makes onStartCommand broadcast off and call stopSelf.
     * PeerServiceR1LifeCycle sends it for the QPairOff and QPairOffByUser events.
     */
    public final static String STOP_PEERSERVICE_EXTRA_BOOLEAN = "com.lge.p2p.stop_service";
    /**
     * Set in onCreate when the device is on Marshmallow or later, initial setup is complete, QPair
     * is on and a runtime permission is missing. In that case no StateChanged(true) is posted, and
     * the next onStartCommand treats the start as caused by revoked permissions.
     */
    private boolean mCreateServiceByRevokePermissions;

    @Override
    public void onCreate() {
        Logging.d("onCreate()");
        if (RuntimePermissionUtil.overMarshmallow() && Properties.isInitialSetupComplete(this)) {
            if (Properties.isQPairOn(this)) {
                if (!RuntimePermissionUtil.hasAllSelfPermissions(this)) {
                    mCreateServiceByRevokePermissions = true;
                }
            }
        }

        mEventBus = EventBus.getDefault();
        mEventBus.register(this);

        if (!mCreateServiceByRevokePermissions) {
           // Posted sticky so the last on/off state stays held on the bus for subscribers that ask
           // for sticky events later. PeerServiceR0LifeCycle reacts to this state by starting or
           // stopping PeerService.
           mEventBus.postSticky(new P2pEvent.StateChanged(this, true));
        }

        mUserSwitchReceiver.register(this);

        mBinderR1 = new PeerContextR1(this);
        mBinderR2 = new PeerContextR2(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("onStartCommand(intent=" + intent + ",flags=" + flags + ",startId=" + startId + ")");
        Logging.d("extras: " + Utils.bundleToString(intent.getExtras()));

        if ( RuntimePermissionUtil.overMarshmallow() && Properties.isInitialSetupComplete(this)) {
            if (Properties.isQPairOn(this)) {
                // Both conditions must hold: permissions are still missing now, and the flag was
                // set in onCreate. The revocation is recorded, off is broadcast, and the flag is
                // cleared. A later start of the same instance therefore falls through to the
                // normal path below.
                if (!RuntimePermissionUtil.hasAllSelfPermissions(this) && mCreateServiceByRevokePermissions) {
                    Logging.d("Revoke Stop Service");
                    Properties.setRevokePermission(this);

                    if (Utils.IsWatchManager(this)) {
                        EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
                    }
                    broadcastOnOff(false);    // send off

                    stopSelf();
                    mCreateServiceByRevokePermissions = false; // RevokePermission stop service()


                    return START_REDELIVER_INTENT;
                }
            }
        }

        // An explicit stop request announces off before stopping, so receivers do not keep a stale
        // sticky on state.
        if (intent.getBooleanExtra(STOP_PEERSERVICE_EXTRA_BOOLEAN, false)) {
            broadcastOnOff(false);
            stopSelf();
            return START_REDELIVER_INTENT;
        }

        // On is announced before the QPair-off check below runs. If that check then stops the
        // service, onDestroy broadcasts off again.
        broadcastOnOff(true); // send on

        // Before initial setup completes, the service keeps running and turns the connection on
        // whatever isQPairOn returns. START_NOT_STICKY here keeps the system from recreating a
        // service that was stopped on purpose.
        if (Properties.isInitialSetupComplete(this) && !Properties.isQPairOn(this)) {
            Logging.w("QPair is off");
            stopSelf();
            return START_NOT_STICKY;
        }
        // start the connection module if it's ever turned off
        Modules.getModuleInterface(this, IConnection.class).on();
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Logging.d("onDestroy()");
        
        // unregister broadcast receivers
        mUserSwitchReceiver.unregister(this);
        broadcastOnOff(false);

        // disable bus
        mEventBus.unregister(this);
        // This replaces the sticky on state from onCreate. PeerServiceR0LifeCycle sees on=false
        // and stops PeerService.
        mEventBus.postSticky(new P2pEvent.StateChanged(this, false));
        Modules.getModuleInterface(this, IConnection.class).off();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // An r1 action gets the R1 binder, while the r2 and wman actions share the R2 binder. Any
        // other action, including a missing one, returns null, so the bind yields no interface.
        return
                "com.lge.qpair.api.r1.QPairService".equals(intent.getAction()) ? mBinderR1 :// to support legacy service r1
                "com.lge.qpair.api.r2.action_service".equals(intent.getAction()) ? mBinderR2 :// to support new service r2
                "com.lge.wman.api.r1.WmanService".equals(intent.getAction()) ? mBinderR2 :// to support new service r2
                null;
    }

    /**
     * Watch-manager builds send nothing. Other builds send both the p2p and the qpair
     * STATE_CHANGED broadcasts as sticky, so a receiver registered later still gets the current
     * value.
     */
    void broadcastOnOff(boolean on) {
        if (Utils.IsWatchManager(getApplicationContext())) {
            Logging.d("this is watch manager");
            return;
        }

        sendStickyBroadcastAsMyUser(
                (new Intent("com.lge.p2p.STATE_CHANGED"))
                .putExtra("com.lge.p2p.is_on", on));
        sendStickyBroadcastAsMyUser(
                (new Intent("com.lge.qpair.STATE_CHANGED"))
                .putExtra("com.lge.qpair.is_on", on));
    }

    /**
     * Connected is broadcast only after initial setup. InitialSettingComplete below sends the same
     * connected=true pair, so receivers still hear of a connection that came up before setup
     * finished.
     */
    public void onEvent(ConnectionEvent.Connected e) {
        if (Properties.isInitialSetupComplete(this)) {
            sendBroadcastAsMyUser(
                    (new Intent("com.lge.p2p.CONNECTION_CHANGED"))
                    .putExtra("com.lge.p2p.connected", true));
            sendBroadcastAsMyUser(
                    (new Intent("com.lge.qpair.CONNECTION_CHANGED"))
                    .putExtra("com.lge.qpair.connected", true));
        }
    }

    public void onEvent(P2pEvent.InitialSettingComplete event){
        sendBroadcastAsMyUser(
                (new Intent("com.lge.p2p.CONNECTION_CHANGED"))
                        .putExtra("com.lge.p2p.connected", true));
        sendBroadcastAsMyUser(
                (new Intent("com.lge.qpair.CONNECTION_CHANGED"))
                        .putExtra("com.lge.qpair.connected", true));

    }

    public void onEvent(ConnectionEvent.Disconnected e) {
        sendBroadcastAsMyUser(
                (new Intent("com.lge.p2p.CONNECTION_CHANGED"))
                        .putExtra("com.lge.p2p.connected", false));
        sendBroadcastAsMyUser(
                (new Intent("com.lge.qpair.CONNECTION_CHANGED"))
                        .putExtra("com.lge.qpair.connected", false));
    }

    public void onEvent(ConnectionEvent.TurnedOn e) {
        broadcastOnOff(true);
    }

    /**
     * Only INTENT messages carry an original PeerIntent. Its error callback gets the cause under
     * both the r1 and r2 keys and is broadcast on this device, not sent to the peer. A message
     * without a callback is only logged.
     */
    public void onEvent(FlowEvent.SendFailure failure) {
        PeerMessage.PeerMessageType type = failure.sourceMessage.getPeerMessageType();
        if (type == PeerMessage.PeerMessageType.INTENT) {
            PeerIntent callback = failure.sourceMessage.getOriginalPeerIntent();
            callback = callback.getErrorCallbackIntent();

            try {
                Logging.v("sending callback broadcast for " + failure.sourceMessage + " due to " + failure.cause);
                if (callback != null) {
                    callback.putStringExtra("com.lge.qpair.api.r1.cause", failure.cause);
                    callback.putStringExtra("com.lge.qpair.api.r2.extra_cause", failure.cause);
                    sendBroadcastAsMyUser(LocalIntent.fromPeerIntent(callback));
                } else {
                    Logging.v("This event doesn't have a callback intent: " + failure.sourceMessage);
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            } catch (InvalidProtocolBufferException e) {
                Logging.e("callback intent is corrupted: " + callback + " due to " + e.getMessage());
            }
        }
    }

    // On old API, legacy mode
    public void onEvent(LocalMessage.IntentParsed e) {
        // Reposts the parsed e.intent on the bus so that whichever handler takes its type
        // processes it; for a LocalIntent, that is the method below.
        mEventBus.post(e.intent);
    }

    public void onEvent(LocalIntent intent) {

        // preprocess
        for (PeerIntentPolicy preprocessor : Policies.getPolicies(this, PeerIntentPolicy.class) ) {
            intent = preprocessor.processAfterReceiving(getApplicationContext(), intent);
        }

        // reject if not resolvable
        if (!isIntentResolved(intent)) {
            Logging.i("There is no destination on peer for " + intent);
            String errorString = new Exception("There is no destination on peer").getMessage();
            sendErrorCallbackBroadcast(intent, errorString);
            return;
        }

        try {
            switch (intent.getComponentType()) {
                case START_ACTIVITY:
                    Logging.i("starting activity with " + intent);
                    // NEW_TASK is needed because startActivity is called from a Service context,
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case SEND_BROADCAST:
                    Logging.i("sending broadcast with " + intent);
                    Log.v("PERF", "send callback start* " + SystemClock.uptimeMillis());
                    sendBroadcastAsMyUser(intent);
                    break;
                case START_SERVICE:
                    Logging.i("starting service with " + intent);
                    startService(intent);
                    break;
                // Any other component type gets an error callback and returns before the success
                // callback is sent.
                default:
                    sendErrorCallbackBroadcast(intent, "unsupported intent component type:" + intent.getComponentType());
                    return;
            }
            // The success callback goes out only when the launch call returned without throwing.
            // It says nothing about what the target does afterwards.
            sendSuccessCallbackBroadcast(intent);
        } catch (Throwable t) {
            Logging.i("failed to start intent" + t);
            t.printStackTrace();
            String errorString = t.getMessage();

            sendErrorCallbackBroadcast(intent, errorString);
        }
    }

    /**
     * The policies are asked in order, and the first definite answer wins; within one policy,
     * "sure to be resolved" is checked before "sure to be not resolved". Without a definite
     * answer, the package manager is queried: activities and services need at least one match, and
     * broadcasts always pass.
     */
    private boolean isIntentResolved(LocalIntent intent) {
        boolean result = true;

        for (PeerIntentPolicy preprocessor : Policies.getPolicies(this, PeerIntentPolicy.class) ) {

            if (preprocessor.isSureToBeResolved(intent)) {
                return true;
            }

            if (preprocessor.isSureToBeNotResolved(intent)) {
                return false;
            }
        }

        // Take care this package may not be installed in peer
        List<ResolveInfo> ris = null;
        switch (intent.getComponentType()) {
        case START_ACTIVITY:
            ris = getPackageManager().queryIntentActivities(intent, 0);
            break;
        case START_SERVICE:
            ris = getPackageManager().queryIntentServices(intent, 0);
            break;
        case SEND_BROADCAST:
            return true;
        default:
            break;
        }

        // no destination
        if (ris == null || ris.size() <= 0) {
            result = false;
        }

        return result;
    }

    /**
     * Sends the error callback back to the peer as a broadcast message through FlowEvent.Send. The
     * cause is prefixed under both the r1 and r2 keys, so an errorString of "boom" becomes
     * "Exception is thrown on peer:boom". When there is no callback, nothing is sent.
     */
    private void sendErrorCallbackBroadcast(LocalIntent intent, String errorString) {
        PeerIntent callback = intent.getErrorCallbackIntent();

        if (callback != null) {
            try {
                // API r1
                callback.putStringExtra("com.lge.qpair.api.r1.cause",
                        "Exception is thrown on peer:" + errorString);
                // API r2
                callback.putStringExtra("com.lge.qpair.api.r2.extra_cause",
                        "Exception is thrown on peer:" + errorString);
                mEventBus.post(new FlowEvent.Send(PeerMessage.getBroadcastMessage(callback, getClass().getName())));
            } catch (RemoteException e1) {
                Logging.w("failed to send callback" + callback);
            }
        }
    }

    /**
     * Sends the success callback back to the peer unchanged through FlowEvent.Send, or does
     * nothing when the intent has none.
     */
    private void sendSuccessCallbackBroadcast(LocalIntent intent) {
        PeerIntent callback = intent.getSuccessCallbackIntent();

        if (callback != null) {
            mEventBus.post(new FlowEvent.Send(PeerMessage.getBroadcastMessage(callback, getClass().getName())));
        }
    }

    // work around for API-17's sendStickyBroadcast
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void sendStickyBroadcastAsMyUser(Intent intent) {
        // On API 17 and later, the broadcast is limited to the user this process runs as. Older
        // versions fall back to the plain unscoped call.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT)
            sendStickyBroadcastAsUser(intent, Process.myUserHandle());
        else
            sendStickyBroadcast(intent);
    }

    // work around for API-17's sendBrodadcast
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void sendBroadcastAsMyUser(Intent intent) {
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT)
            sendBroadcastAsUser(intent, Process.myUserHandle());
        else
            sendBroadcast(intent);
    }

}
