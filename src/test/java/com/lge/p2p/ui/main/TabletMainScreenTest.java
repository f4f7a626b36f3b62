package com.lge.p2p.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lge.p2p.R;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.msg.NotificationPreference;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.ui.TabletScreensTestCase;
import com.lge.p2p.ui.general.GeneralSettingsActivity;
import com.lge.p2p.ui.general.SocialSettingsGuide;
import com.lge.p2p.ui.guide.P2pGuideActivity;
import com.lge.p2pclients.call.settings.P2PCallSettings;

import org.junit.Test;

/** U4, U5, U6 on the tablet: the feature rows, the ring button, the menu. */
public class TabletMainScreenTest extends TabletScreensTestCase {
    /** Taps a row or switch and returns the activity intent it sent, which the host then acts on. */
    Intent tapSends(int id) {
        top().findViewById(id).performClick();
        // Read before the host runs, so the returned intent is the one this tap sent.
        Intent sent = shadowOf(app).peekNextStartedActivity();
        AndroidHost.run();
        return sent;
    }

    @Test
    public void theFeatureRowsSwitchTheClientsAndOpenTheirSettings() {
        Activity main = connected(true);
        assertEquals("Connected with Phone QPair Device", text(main, R.id.p2p_main_connection_msg));
        // The hotspot and sticker rows are not shown on the tablet.
        assertFalse(shown(main, R.id.p2p_wifi_hotspot_container) || shown(main, R.id.p2p_sticker_settings_container));

        // Call and message start on, so one tap turns each off. The default true shows false was
        // stored.
        tap(R.id.p2p_call_noti_settings_switch);
        assertFalse(Properties.fromLocalClient(app).getBoolean("call/enabled", true));
        tap(R.id.p2p_msg_noti_settings_switch);
        assertFalse(Properties.fromLocalClient(app).getBoolean("message/enabled", true));
        assertTrue(Properties.fromLocalClient(app).getBoolean("qmemo/enabled", false)); // on from the first use
        tap(R.id.p2p_qmemo_settings_switch);
        assertFalse(Properties.fromLocalClient(app).getBoolean("qmemo/enabled", true));

        // A ringtone is set before the call settings open, so they have one to show.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        Intent call = tapSends(R.id.p2p_call_noti_settings_container); // the call settings, which show the ringtone
        assertEquals("com.lge.p2pclients.call.settings.MAIN", call.getAction());
        assertTrue(call.hasCategory("com.lge.intent.category.P2PCALL_SETTINGS"));
        assertTrue(top() instanceof P2PCallSettings);
        top().finish();
        AndroidHost.run();
        Intent msg = tapSends(R.id.p2p_msg_noti_settings_container);
        assertEquals("com.lge.p2p.action_start_settings", msg.getAction());
        assertTrue(msg.hasCategory(Intent.CATEGORY_APP_MESSAGING));
        assertTrue(top() instanceof NotificationPreference);
        top().finish();
        AndroidHost.run();
        // 3 is the QMemo screen's setting_type.
        assertEquals(3, tapSends(R.id.p2p_qmemo_settings_container).getIntExtra("setting_type", 0));
        assertTrue(top() instanceof GeneralSettingsActivity);
        top().finish();
        AndroidHost.run();

        tap(R.id.p2p_sns_noti_settings_switch); // off to on: the guide, then the SNS settings
        assertTrue(Properties.fromLocalClient(app).getBoolean("sns_notification/enabled", false));
        // The last broadcast is the usage log sent when the social feature turns on.
        Intent log = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("QPair_SNS", log.getStringExtra("feature_name"));
        assertTrue(top() instanceof SocialSettingsGuide);
        // The guide's right button opens the social settings, setting_type 2.
        assertEquals(2, tapSends(R.id.guide_command_btn_right).getIntExtra("setting_type", 0));
        assertTrue(top() instanceof GeneralSettingsActivity);
    }

    @Test
    public void theMenuOpensTheGuideAndResetsAndTheRingAsksForThePhone() {
        Activity main = connected(true);
        tap(R.id.p2p_main_connection_ringmypeer);
        assertEquals(main.getString(R.string.p2p_find_phone_by_ring), shadowOf(dialog()).getMessage().toString());
        // Cancelling does not ring the phone.
        answer(DialogInterface.BUTTON_NEGATIVE);

        menu(main, R.id.qpair_guide);
        assertTrue(top() instanceof P2pGuideActivity);
        top().finish();
        AndroidHost.run();

        menu(main, R.id.qpair_reset);
        assertEquals("QPair will forget the phone and start the setup again.", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void aKoreanTabletShowsItsMessageIcon() {
        start(true, true);
        // Set after start but before launch, so the main screen reads them as it loads. Both the
        // type and the country are set.
        DeviceProperties.fromLocal(app).edit().putString("device_type", "tablet").putString("build_country", "KR").commit();
        assertEquals(R.drawable.ic_msg_kr, image(launch(), R.id.p2p_msg_noti_settings_icon));
    }
}
