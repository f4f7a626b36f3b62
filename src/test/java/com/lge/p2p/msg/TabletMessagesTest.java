package com.lge.p2p.msg;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.msg.popup.MsgPopupFloatingService;
import com.lge.p2p.msg.util.FloatingGallerySaveImageReceiver;
import com.lge.p2p.properties.Properties;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.google.protobuf.ByteString;
import com.lge.qpair.UserOnOffReceiver;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The tablet's side: M2 the phone's SMS shown, M3 the reply, M4 a send that failed, M5 an MMS notice,
 *  M6 the phone's MMS shown, M7 the settings, M8 an MMS picture saved from the gallery. */
public class TabletMessagesTest extends MsgTestCase {
    /** Connected, on the home screen, the popup allowed to draw over other apps, the gallery installed. */
    void onTheTablet() throws Exception {
        connected(true);
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(home));
        ShadowSettings.setCanDrawOverlays(true);
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.android.gallery3d";
        gallery.versionCode = 100000023;
        shadowOf(app.getPackageManager()).installPackage(gallery);
        ComponentName viewer = new ComponentName(gallery.packageName, "com.android.gallery3d.app.Gallery");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pictures = new IntentFilter(Intent.ACTION_VIEW);
        pictures.addCategory(Intent.CATEGORY_DEFAULT);
        pictures.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pictures);
    }

    void smsFromThePhone(String address, String name, long date, String body) throws IOException {
        peer.send(broadcast("com.lge.p2p.msg.receive.sms", "MsgReceiveArray", new String[] {address, name, "" + date},
                "body", body, "countryIso", "US"));
    }

    /** One chunk of an MMS as the phone's P2PUnitReceiveMms sends it, at most 512000 bytes, from a number that
     *  is no contact of the phone (its name is the number), in the US. */
    void chunk(byte[] pdu, String id, int index, int total) throws IOException {
        PeerIntent.Builder b = broadcast("com.lge.p2p.msg.receive.mms", "MMSReceiveArray",
                new String[] {"5551234567", "5551234567", "1700000000000", id}, "countryIso", "US");
        b.addIntExtras(PeerIntent.IntEntry.newBuilder().setName("num_of_bodys").addValue(index));
        b.addIntExtras(PeerIntent.IntEntry.newBuilder().setName("total_num_of_bodys").addValue(total));
        b.addBooleanExtras(PeerIntent.BooleanEntry.newBuilder().setName("is_concat_mms").addValue(total > 1));
        b.addByteArrayExtras(PeerIntent.BytesEntry.newBuilder().setName("MMS_body")
                .setValue(ByteString.copyFrom(pdu, index * 512000, Math.min(512000, pdu.length - index * 512000))));
        peer.send(b);
    }

    /** The MMS as the phone sends it, its chunks in order. */
    void mmsFromThePhone(byte[] pdu, String id) throws IOException {
        int total = (pdu.length + 511999) / 512000;
        for (int i = 0; i < total; i++) chunk(pdu, id, i, total);
    }

    /** The popup's MMS contents: subject, pictures, texts, in their order. */
    ViewGroup contents() {
        return popup().findViewById(R.id.p2pmsg_contents);
    }

    /** The user taps a picture of the popup: the gallery is asked to show it. */
    Intent openInTheGallery(View picture) {
        picture.performClick(); // the host launches only this app's activities
        return shadowOf(app).getNextStartedActivity();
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

    /** A finger taps the view; a disabled one takes no tap. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AndroidHost.run();
    }

    /** The user types a reply in the popup and taps send. */
    void reply(String text) {
        ((EditText) popup().findViewById(R.id.p2pmsg_input)).setText(text);
        tap(popup().findViewById(R.id.p2pmsg_button_send));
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
        assertEquals(800, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        smsFromThePhone("+15557654321", "Ben", 1700000060000L, "On my way");
        assertTrue(until(() -> "1/2".equals(popupText(R.id.p2pmsg_counter)), 10000));
        assertEquals("Ben", popupText(R.id.p2pmsg_sender_name));
        assertEquals("2 new messages", text(notification(123), Notification.EXTRA_TITLE));
        swipeLeft(popup());
        AndroidHost.run();
        assertEquals("2/2", popupText(R.id.p2pmsg_counter));
        assertEquals("Anna", popupText(R.id.p2pmsg_sender_name));
    }

    @Test
    public void aSenderThatIsNoNumberIsShownByItsName() throws Exception {
        onTheTablet();
        smsFromThePhone("DHL", "DHL", 1700000000000L, "Your parcel comes today");
        assertTrue(until(() -> notification(123) != null && "DHL".equals(popupText(R.id.p2pmsg_sender_name)), 10000));
        assertEquals("DHL", text(notification(123), Notification.EXTRA_TITLE));
        smsFromThePhone("+15551234567", "Anna", 1700000060000L, "Lunch at noon?");
        assertTrue(until(() -> "1/2".equals(popupText(R.id.p2pmsg_counter)), 10000));
        assertEquals("2 new messages", text(notification(123), Notification.EXTRA_TITLE));
        CharSequence[] lines = notification(123).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("DHL Your parcel comes today", lines[lines.length - 1].toString());
    }

    @Test
    public void aReplyTypedInThePopupGoesToThePhoneAndAnEmptyOneDoesNot() throws Exception {
        onTheTablet();
        smsFromThePhone("+15551234567", "Anna", 1700000000000L, "Lunch at noon?");
        assertTrue(until(() -> popup() != null, 10000));
        reply("");
        assertFalse(until(() -> count("com.lge.p2p.msg.send.sms") > 0, 2000));
        reply("Yes, see you");
        assertTrue(until(() -> count("com.lge.p2p.msg.send.sms") == 1, 10000));
        Intent sms = received("com.lge.p2p.msg.send.sms");
        assertEquals("+15551234567", sms.getStringExtra("address"));
        assertEquals("Yes, see you", sms.getStringExtra("body"));
        assertEquals("com.lge.p2p.msg.send.result", peer.intents.stream()
                .filter(i -> i.getAction().equals("com.lge.p2p.msg.send.sms")).findFirst().get().getErrorCallback().getAction());
        assertEquals(app.getString(R.string.p2pmsg_msg_sending), ShadowToast.getTextOfLatestToast());
        assertNull(popup()); // its only message answered, the popup closes
    }

    @Test
    public void withoutThePeerServiceAReplySaysItIsNotConnected() throws Exception {
        onTheTablet();
        smsFromThePhone("+15551234567", "Anna", 1700000000000L, "Lunch at noon?");
        assertTrue(until(() -> popup() != null, 10000));
        app.sendBroadcast(new Intent("com.lge.qpair.turn_off").setClass(app, UserOnOffReceiver.class));
        AndroidHost.run();
        reply("Yes, see you");
        assertEquals(app.getString(R.string.p2pmsg_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Lunch at noon?", popupText(R.id.p2pmsg_message_text));
    }

    @Test
    public void anMmsFromThePhoneIsJoinedAndShownWithItsPicture() throws Exception {
        onTheTablet();
        byte[] photo = png(640, 280);
        byte[] pdu = mms("Lunch", "See you at noon :-)", "utf-8", photo);
        assertTrue(pdu.length > 512000); // two chunks
        mmsFromThePhone(pdu, "7");
        assertTrue(until(() -> notification(123) != null && popup() != null, 20000));
        Notification n = notification(123);
        assertEquals("(555) 123-4567", text(n, Notification.EXTRA_TITLE)); // in the phone's country
        assertEquals("Subject: Lunch Attachment See you at noon :-)", text(n, Notification.EXTRA_TEXT));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(640 * picture.getHeight() / 280, picture.getWidth());
        ViewGroup contents = contents(); // subject, a line, the picture, the text under it
        assertEquals(app.getString(R.string.p2pmsg_subject_label) + " Lunch", ((TextView) contents.getChildAt(0)).getText().toString());
        ImageView thumbnail = (ImageView) contents.getChildAt(2);
        assertEquals(640, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        Spanned body = (Spanned) ((TextView) contents.getChildAt(3)).getText();
        assertEquals("See you at noon :-)", body.toString());
        ImageSpan[] smileys = body.getSpans(0, body.length(), ImageSpan.class); // the smiley shown as its image
        assertEquals(1, smileys.length);
        assertEquals(16, body.getSpanStart(smileys[0]));
        Intent gallery = openInTheGallery(thumbnail);
        try (InputStream in = app.getContentResolver().openInputStream(gallery.getData())) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void anMmsSoundIsShownByItsNameWhoseEncodedWordsAreDecoded() throws Exception {
        onTheTablet();
        String name = "Voice =?UTF-8?B?7ZWc6rWt?= =?utf-8?b?7Ja0?=.amr"; // the long name split in two words
        mmsFromThePhone(mms("Hi", "Listen", "utf-8", png(8, 8), part("audio/amr", name, new byte[] {35, 33, 65, 77, 82, 10})), "8");
        assertTrue(until(() -> popup() != null, 20000));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < contents().getChildCount(); i++) {
            if (contents().getChildAt(i) instanceof TextView) texts.add(((TextView) contents().getChildAt(i)).getText().toString());
        }
        assertTrue(texts.toString(), texts.contains("Voice \ud55c\uad6d\uc5b4.amr"));
    }

    @Test
    public void aBrokenMmsIsReportedNotShownAndChunksJoinInAnyOrder() throws Exception {
        onTheTablet();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            mmsFromThePhone("no MMS".getBytes(), "8");
            byte[] pdu = mms("Lunch", "See you at noon", "utf-8", png(640, 280));
            chunk(new byte[1024000], "9", 0, 3); // the first of a message whose other chunks never came
            chunk(pdu, "10", 1, 2);
            chunk(pdu, "10", 0, 2);
            assertTrue(until(() -> notification(123) != null, 20000));
        } finally {
            System.setErr(stderr);
        }
        assertTrue(err.toString().contains("MmsException: Unable to parse the pdu."));
        assertEquals("(555) 123-4567", text(notification(123), Notification.EXTRA_TITLE)); // one: the broken is not
        assertEquals("Subject: Lunch Attachment See you at noon", text(notification(123), Notification.EXTRA_TEXT));
    }

    @Test
    public void aSendThatFailedOnThePhoneIsNotified() throws Exception {
        onTheTablet();
        peer.send(broadcast("com.lge.p2p.msg.send.result", "SendResultArray", new String[] {"", "", ""}, "body", ""));
        assertTrue(until(() -> notification(789) != null, 10000));
        assertEquals(app.getString(R.string.p2pmsg_msg_not_sent_noti_title), text(notification(789), Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.p2pmsg_msg_not_sent_noti), text(notification(789), Notification.EXTRA_TEXT));
    }

    @Test
    public void anMmsNoticeIsShownWithoutAReplyField() throws Exception {
        onTheTablet();
        peer.send(broadcast("com.lge.p2p.msg.receive.noti", "MsgnotiArray", new String[] {"+15551234567", "Anna",
                "1700000000000"}, "body", "MMSNotiMessage", "countryIso", "US"));
        assertTrue(until(() -> notification(123) != null && popup() != null, 10000));
        String notice = app.getString(R.string.p2pmsg_received_mms_noti);
        assertEquals(notice, text(notification(123), Notification.EXTRA_TEXT));
        assertEquals(notice, popupText(R.id.p2pmsg_message_text));
        assertEquals(View.GONE, popup().findViewById(R.id.p2pmsg_editor_layout).getVisibility());
    }

    @Test
    public void notificationsOffShowNothingAndWithoutTheOverlayOnlyTheNotification() throws Exception {
        onTheTablet();
        Properties.fromLocalClient(app).edit().putBoolean("message/enabled", false).commit();
        smsFromThePhone("+15551234567", "Anna", 1700000000000L, "Lunch at noon?");
        assertFalse(until(() -> notification(123) != null || popup() != null, 3000));
        Properties.fromLocalClient(app).edit().putBoolean("message/enabled", true).commit();
        ShadowSettings.setCanDrawOverlays(false);
        smsFromThePhone("+15557654321", "Ben", 1700000060000L, "On my way");
        assertTrue(until(() -> notification(123) != null, 10000));
        assertEquals("Ben", text(notification(123), Notification.EXTRA_TITLE));
        assertNull(popup());
    }

    /** The user taps the preference on the settings screen. */
    static void click(PreferenceActivity settings, String key) {
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                settings.getListView().performItemClick(null, i, i);
                AndroidHost.run();
                return;
            }
        }
        throw new AssertionError("no " + key);
    }

    @Test
    public void theSettingsSwitchAndPreferencesChangeWhatTheyName() throws Exception {
        onTheTablet();
        app.startActivity(new Intent("com.lge.p2p.action_start_settings").addCategory("android.intent.category.APP_MESSAGING")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AndroidHost.run();
        NotificationPreference settings = (NotificationPreference) AndroidHost.activities.get(AndroidHost.activities.size() - 1).get();
        Switch enabled = settings.getWindow().getDecorView().findViewById(R.id.actionbar_switch);
        assertTrue(enabled.isChecked() && enabled.isEnabled());
        click(settings, "pref_key_enable_popup");
        click(settings, "pref_key_enable_preview");
        click(settings, "pref_key_vibrateWhen");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // Never
        AndroidHost.run();
        assertEquals("Never", String.valueOf(settings.findPreference("pref_key_vibrateWhen").getSummary()));
        smsFromThePhone("+15551234567", "Anna", 1700000000000L, "Lunch at noon?");
        assertTrue(until(() -> notification(123) != null, 10000));
        assertEquals(app.getString(R.string.p2pmsg_receive_new_message), text(notification(123), Notification.EXTRA_TITLE));
        assertEquals("Anna", text(notification(123), Notification.EXTRA_TEXT)); // no preview of the text
        assertNull(popup());
        assertEquals(0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        tap(enabled);
        assertFalse(Properties.fromLocalClient(app).getBoolean("message/enabled", true));
        assertFalse(settings.findPreference("pref_key_enable_notifications").isEnabled());
    }

    @Test
    public void theGallerySavesAnMmsPictureToDownloads() throws Exception {
        onTheTablet();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] photo = png(40, 30);
        mmsFromThePhone(mms("Photo", "Here it is", "utf-8", photo), "8");
        assertTrue(until(() -> popup() != null, 10000));
        Intent shown = openInTheGallery(contents().getChildAt(2));
        for (int i = 0; i < 2; i++) { // addressed to the receiver: Robolectric matches manifest receivers by action only
            app.sendBroadcast(new Intent("com.lge.gallery.action.SAVE_URI").setDataAndType(shown.getData(), shown.getType())
                    .setClass(app, FloatingGallerySaveImageReceiver.class).putExtras(shown)); // isP2PMsg, fileName
            AndroidHost.run();
        }
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        String name = shown.getStringExtra("fileName").replaceAll("[:/]", "_"); // the picture's address, made a name
        assertEquals(app.getString(R.string.p2pmsg_sp_saved_to_internal_storage_NORMAL_single), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(photo, Files.readAllBytes(new File(downloads, name + ".png").toPath()));
        assertArrayEquals(photo, Files.readAllBytes(new File(downloads, name + "(1).png").toPath())); // the first stays
    }
}
