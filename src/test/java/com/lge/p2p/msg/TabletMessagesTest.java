package com.lge.p2p.msg;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.msg.popup.MsgPopupFloatingService;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** The tablet's side: M2 the phone's SMS shown, M3 the reply, M4 a send that failed, M5 an MMS notice. */
public class TabletMessagesTest extends MsgTestCase {
    /** Connected, on the home screen, the popup allowed to draw over other apps. */
    void onTheTablet() {
        connected(true);
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(home));
        ShadowSettings.setCanDrawOverlays(true);
    }

    void smsFromThePhone(String address, String name, long date, String body) throws IOException {
        peer.send(broadcast("com.lge.p2p.msg.receive.sms", "MsgReceiveArray", new String[] {address, name, "" + date},
                "body", body, "countryIso", "US"));
    }

    Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** The popup's window, null if none is shown. */
    View popup() {
        MsgPopupFloatingService s = AndroidHost.service(MsgPopupFloatingService.class);
        if (s == null) return null;
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(s.getSystemService(WindowManager.class))).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    String popupText(int id) {
        View w = popup();
        return w == null ? null : String.valueOf(((TextView) w.findViewById(id)).getText());
    }

    /** A finger swipes across the popup from right to left. */
    void swipeLeft(View w) {
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 0, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 0, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 0, 0));
    }

    @Test
    public void anSmsIsShownInTheNotificationAndThePopupWhichPages() throws Exception {
        onTheTablet();
        smsFromThePhone("+15551234567", "Anna", 1700000000000L, "Lunch at noon?");
        assertTrue(until(() -> notification(123) != null && "Lunch at noon?".equals(popupText(R.id.p2pmsg_message_text)), 10000));
        assertEquals("Anna", text(notification(123), Notification.EXTRA_TITLE));
        assertEquals("Lunch at noon?", text(notification(123), Notification.EXTRA_TEXT));
        assertEquals("Anna", popupText(R.id.p2pmsg_sender_name));
        assertEquals("", popupText(R.id.p2pmsg_counter));
        smsFromThePhone("+15557654321", "Ben", 1700000060000L, "On my way");
        assertTrue(until(() -> "1/2".equals(popupText(R.id.p2pmsg_counter)), 10000));
        assertEquals("Ben", popupText(R.id.p2pmsg_sender_name));
        assertEquals("2 new messages", text(notification(123), Notification.EXTRA_TITLE));
        swipeLeft(popup());
        AndroidHost.run();
        assertEquals("2/2", popupText(R.id.p2pmsg_counter));
        assertEquals("Anna", popupText(R.id.p2pmsg_sender_name));
    }
}
