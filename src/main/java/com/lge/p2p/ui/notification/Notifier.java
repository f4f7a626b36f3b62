/*
 * Keeps one ongoing foreground notification that shows the peer link state, and rebuilds it when
 * connection, property and setup events arrive. Each event handler ends in start() or
 * startConnecting(), and both call getNotification. getNotification reads the hotspot flag from
 * the local properties, then the peer properties, and passes it to buildNotification.
 * buildNotification picks the icon and status text from link availability, connection state and
 * the blink flag. startConnecting also schedules a BlinkTimeout, which later redraws without
 * blinking, and stop() cancels it. The handlers only fire once the instance is registered on the
 * event bus.
 */
package com.lge.p2p.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.lge.p2p.R;
import com.lge.p2p.connection.IConnection;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.PropertiesEvent;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.LooperEventBus;

import de.greenrobot.event.EventBus;

class Notifier
{
    /**
     * Delay passed to postDelayed; when it expires, BlinkTimeout is delivered and the blinking
     * icon is replaced by a static one.
     */
    private static final int TIME_TO_BLINK = 30000;
    /**
     * A fixed id, so every startForeground call replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 366;
    private final Service mService;

    Notifier(Service service)
    {
        mService = service;
        // The first notification after construction blinks and arms the blink timeout.
        startConnecting();
    }

    public void onEvent(ConnectionEvent.Connected ignore)
    {
        Logging.d(ignore);
        start();
    }

    public void onEvent(ConnectionEvent.Disconnected ignore)
    {
        Logging.d(ignore);
        start();
    }

    public void onEvent(PropertiesEvent.PropertyChanged event)
    {
        // Only changes to the hotspot peer flag redraw the notification; other property changes
        // are ignored.
        if ("hotspot_auto/isconnectedwithpeer".equals(event.propertiesKey))
        {
            Logging.d("start notification by " + "HOTSPOT_AUTO_IS_CONNECTED_WITH_PEER" +": "+event.propertiesKey);
            start();
        }
    }

    public void onEvent(ConnectionEvent.AvailabilityChanged event)
    {
        Logging.d(event);
        // Only the change from unavailable to available starts a new blink period. For example,
        // available to unavailable, or available to available, just redraws the static icon.
        if (!event.wasAvailable && event.available)
        {
            startConnecting();
        } else
        {
            start();
        }
    }

    public void onEvent(P2pEvent.InitialSettingComplete ignore)
    {
        Logging.d(ignore);
        start();
    }

    public void onEvent(BlinkTimeout ignore)
    {
        Logging.d(ignore);
        start();
    }

    void cleanUp()
    {
        Logging.d();
        stop();
    }

    void start()
    {
        // Blink is off, so when the link is available but not connected the static off icon is
        // shown.
        mService.startForeground(NOTIFICATION_ID, getNotification(false));
    }

    void startConnecting()
    {
        mService.startForeground(NOTIFICATION_ID, getNotification(true));
        // Cancelling the pending timeout first keeps at most one BlinkTimeout queued. A second
        // call then restarts the full blink period instead of being cut short by the older timer.
        LooperEventBus.getDefault().removeDelayedPost(BlinkTimeout.class);
        LooperEventBus.getDefault().postDelayed(new BlinkTimeout(), TIME_TO_BLINK);
    }

    void stop()
    {
        // Cancelled before leaving the foreground, so a late BlinkTimeout cannot call start() and
        // bring the notification back.
        LooperEventBus.getDefault().removeDelayedPost(BlinkTimeout.class);
        mService.stopForeground(true);
    }

    private Notification getNotification(boolean blink)
    {
        boolean mIsWifiConnectedWithPeer = false;
        PendingIntent pHotspotIntent;
        NotificationCompat.Builder builder;
        PendingIntent goMainIntent = makeActiveP2PIntent(mService);
        PendingIntent exitIntent = makeOffP2pIntent(mService);

        // The hotspot flag counts as set if the local client properties report it, or failing that
        // the peer client properties. A missing key reads as false.
        SharedPreferences pref = Properties.fromLocalClient(mService);
        if(pref.getBoolean("hotspot_auto/isconnectedwithpeer", false))
            mIsWifiConnectedWithPeer = true;
        else
        {
            pref = Properties.fromPeerClient(mService);
            if(pref.getBoolean("hotspot_auto/isconnectedwithpeer", false))
                mIsWifiConnectedWithPeer = true;
        }

        pHotspotIntent = makeOnOffHotspotIntent(mService);
        builder = buildNotification(mService, goMainIntent, exitIntent, pHotspotIntent, mIsWifiConnectedWithPeer, blink);

        return builder.build();
    }

    private static NotificationCompat.Builder buildNotification(Context context, PendingIntent goMainIntent, PendingIntent exitIntent,
                                                                PendingIntent pHotspotIntent, boolean isWifiConnectedWithPeer, boolean blink)
    {
        SharedPreferences prefPeer = Properties.fromPeer(context);
        // The defaults describe the disconnected state. The peer name falls back to the short
        // unknown string when the peer has no device_name.
        String peerName = prefPeer.getString("device_name", context.getString(R.string.p2p_unknown_SHORT));
        String appName = context.getString(context.getApplicationInfo().labelRes);
        int notificationIcon = R.drawable.indi_noti_qpair_small_off;
        String statusStr = String.format(context.getString(R.string.p2p_disconnected_with), peerName);

        Logging.d("blink:"+blink);
        Logging.d("isConnectionAvailable():"+isConnectionAvailable());
        Logging.d("isConnected():"+isConnected(context));

        // Branch order matters. Unavailable wins over everything, so even a connected link shows
        // the activate-bluetooth text. Blink only changes the icon when the link is available but
        // not connected, and the status then stays the disconnected text.
        if(!isConnectionAvailable())
        {
            statusStr = String.format(context.getString(R.string.p2p_activate_bluetooth), appName);
        }else if (isConnected(context))
        {
            notificationIcon = R.drawable.indi_noti_qpair_small_on;
            statusStr = String.format(context.getString(R.string.p2p_connected_with), peerName);
        } else
        {
            if (blink)
            {
                notificationIcon = R.drawable.p2p_notification_icons;
            }
        }

        // Ongoing, so the user cannot swipe it away. Tapping the body fires the main-screen
        // intent, and the first action fires the exit intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(String.format(context.getString(R.string.p2p_noti_title), appName))
                .setContentIntent(goMainIntent)
                .setOngoing(true)
                .addAction(R.drawable.indi_noti_list_ic_end, context.getString(R.string.p2p_noti_qpair_off_action), exitIntent);

        Logging.d("isWifiConnectedWithPeer:"+ isWifiConnectedWithPeer);
        // 태블릿핫스팟 켜진 경우, 스마트폰핫스팟 켜진 경우
        if(isWifiConnectedWithPeer && isConnected(context))
        {
            // 태블릿 핫스팟 켜진 경우
            if(DeviceProperties.isLgTablet())
            {
                builder.addAction(R.drawable.indi_noti_list_ic_end, context.getString(R.string.p2p_noti_tethering_off_action), pHotspotIntent);
                statusStr = String.format(context.getString(R.string.p2p_noti_tethering_status_action_tablet), peerName);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(statusStr));
                notificationIcon = R.drawable.indi_noti_qpair_small_wifi_on;
            } else // 스마트폰에서 핫스팟 켜진 경우
            {
                statusStr = String.format(context.getString(R.string.p2p_noti_tethering_status_action_phone), peerName);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(statusStr));
                notificationIcon = R.drawable.indi_noti_qpair_small_wifi_on;
            }
        }

        // Icon and text are set last so the hotspot branch can override the values chosen above.
        builder.setSmallIcon(notificationIcon);
        builder.setContentText(statusStr);
        builder.setPriority(Notification.PRIORITY_MIN);

        return builder;
    }

    private static boolean isConnected(Context context)
    {
        return Modules.getModuleInterface(context, IConnection.class).isConnected();
    }

    private static boolean isConnectionAvailable()
    {
        // If no sticky AvailabilityChanged has been posted yet, the connection counts as
        // unavailable.
        ConnectionEvent.AvailabilityChanged connectionEvent = EventBus.getDefault().getStickyEvent(ConnectionEvent.AvailabilityChanged.class);
        return connectionEvent != null && connectionEvent.available;
    }

    private static PendingIntent makeOffP2pIntent(Context context)
    {
        Intent exitDialogIntent = new Intent("com.lge.p2p.action_view_noti_dummy_activity");
        PendingIntent exitIntent;
        exitDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All three PendingIntents use request code 0 with FLAG_UPDATE_CURRENT. They stay distinct
        // because their intents differ by action, and each rebuild updates the existing ones.
        exitIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, exitDialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return exitIntent;
    }

    private static PendingIntent makeOnOffHotspotIntent(Context context)
    {
        Intent mHotspotIntent = new Intent(context, P2pNotificationDummyActivity.class);
        PendingIntent pHotspotIntent;
        mHotspotIntent.setAction("com.lge.p2pclients.tethering.call_hotspot_from_noti_action");
        mHotspotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pHotspotIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, mHotspotIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pHotspotIntent;
    }

    private static PendingIntent makeActiveP2PIntent(Context context)
    {
        Intent callP2pIntent = new Intent("com.lge.p2p.action_start_main");
        callP2pIntent.putExtra("call_main", true);
        callP2pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context.getApplicationContext(), 0, callP2pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A marker event with no data. Its class is also the key used to cancel the pending delayed
     * post.
     */
    private static class BlinkTimeout
    {
    }
}
