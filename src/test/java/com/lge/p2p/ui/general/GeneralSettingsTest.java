package com.lge.p2p.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Switch;

import com.lge.p2p.R;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.ui.TabletScreensTestCase;

import org.junit.Test;

/** U7 on the tablet: each settings screen by the intent the main screen sends, and the SNS guide. */
public class GeneralSettingsTest extends TabletScreensTestCase {
    /**
     * setting_type picks the screen: 2 social, 3 QMemo, 4 hotspot, 5 ticker.
     */
    Activity settings(int type) {
        app.startActivity(new Intent("com.lge.p2p.action_view_general_settings").putExtra("setting_type", type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AndroidHost.run();
        return top();
    }

    /** The action bar's switch. */
    static Switch onOff(Activity a) {
        // The switch is the action bar's custom view. The cast fails if the screen sets another
        // view there.
        return (Switch) ((AppCompatActivity) a).getSupportActionBar().getCustomView();
    }

    static Preference preference(Activity a, String key) {
        ListView list = a.findViewById(android.R.id.list);
        // Preferences are adapter items, not views, so rows are searched by key. An absent key
        // gives null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object p = list.getAdapter().getItem(i);
            if (p instanceof Preference && key.equals(((Preference) p).getKey())) return (Preference) p;
        }
        return null;
    }

    /** Taps a preference row. */
    static void tapPreference(Activity a, String key) {
        ListView list = a.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matched by identity with the found preference, then clicked by row index, as a
            // user's tap would be.
            if (list.getAdapter().getItem(i) == preference(a, key)) shadowOf(list).performItemClick(i);
        }
    }

    /** Picks an entry of a list preference's dialog, which then closes. */
    static void pick(int entry) {
        shadowOf(dialog()).clickOnItem(entry);
        dialog().dismiss(); // the list posts this to its window, which Robolectric does not run
        AndroidHost.run();
    }

    @Test
    public void eachSettingsScreenSwitchesItsClient() {
        start(true, true);
        // The pairing is turned on first; until then the screens' switches stay disabled (see the
        // next test).
        Properties.fromLocal(app).edit().putBoolean(Properties.IS_ON, true).commit();

        Activity sns = settings(2);
        assertEquals("Social notifications", ((AppCompatActivity) sns).getSupportActionBar().getTitle());
        // The app rows stay disabled while the social switch is off.
        assertFalse(preference(sns, "sns_notification/com_facebook_katana").isEnabled());
        onOff(sns).performClick(); // off to on: the guide first
        AndroidHost.run();
        assertTrue(top() instanceof SocialSettingsGuide);
        top().findViewById(R.id.guide_command_btn_right).performClick();
        AndroidHost.run();
        assertTrue(preference(sns, "sns_notification/com_facebook_katana").isEnabled());
        tapPreference(sns, "sns_notification/com_facebook_katana");
        AndroidHost.run();
        // Ticking one app stores its own key and also turns the feature on.
        assertTrue(Properties.fromLocalClient(app).getBoolean("sns_notification/com_facebook_katana", false));
        assertTrue(Properties.fromLocalClient(app).getBoolean("sns_notification/enabled", false));
        sns.finish();
        AndroidHost.run();

        Activity memo = settings(3);
        assertEquals("Memos made in QMemo go to the other device.", text(memo, R.id.p2p_qmemo_setting_desc));
        onOff(memo).performClick();
        assertTrue(Properties.fromLocalClient(app).getBoolean("qmemo/enabled", false));
        memo.finish();
        AndroidHost.run();

        Activity hotspot = settings(4);
        onOff(hotspot).performClick();
        // Read before the host runs, so this is the service the switch started.
        Intent service = shadowOf(app).peekNextStartedService(); // the tethering area's service
        assertEquals("com.lge.p2pclients.tethering.P2pTetheringService", service.getComponent().getClassName());
        assertEquals("com.lge.p2pclients.tethering.start_show_remote_hotspot_action", service.getAction());
        AndroidHost.run();
        tapPreference(hotspot, "hotspot/goto_wifi");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).peekNextStartedActivity().getAction());
        AndroidHost.run();
        tapPreference(hotspot, "hotspot/retry_connection");
        // Entry 1 is "Do nothing". It is stored as is_reconnect false; the default true shows that
        // a value was written.
        pick(1); // do nothing
        assertEquals("Do nothing", preference(hotspot, "hotspot/retry_connection").getSummary());
        assertFalse(Properties.fromLocalClient(app).getBoolean("hotspot_auto/is_reconnect", true));
        hotspot.finish();
        AndroidHost.run();

        Activity ticker = settings(5);
        // The duration row stays disabled while the ticker is off.
        assertFalse(preference(ticker, "ticker/duration").isEnabled());
        onOff(ticker).performClick();
        assertTrue(Properties.fromLocalClient(app).getBoolean("ticker/enabled", false));
        tapPreference(ticker, "ticker/duration");
        // Entry 3 is 30 seconds, stored as the string "30", not a number.
        pick(3);
        assertEquals("30 seconds", preference(ticker, "ticker/duration").getSummary());
        assertEquals("30", Properties.fromLocalClient(app).getString("ticker/duration", ""));
    }

    @Test
    public void theSwitchWaitsForThePairingAndAnEmptySnsListTurnsItOff() {
        start(true, true);
        Activity sns = settings(2);
        assertFalse(onOff(sns).isEnabled());
        // The open screen follows IS_ON at once, without being reopened.
        Properties.fromLocal(app).edit().putBoolean(Properties.IS_ON, true).commit(); // the pairing is turned on
        assertTrue(onOff(sns).isEnabled());

        onOff(sns).performClick();
        AndroidHost.run();
        // Accepts the guide, which turns the feature on.
        top().findViewById(R.id.guide_command_btn_right).performClick();
        AndroidHost.run();
        assertTrue(Properties.fromLocalClient(app).getBoolean("sns_notification/enabled", false));
        sns.finish(); // no app ticked
        AndroidHost.run();
        // Leaving with nothing ticked writes false; the default true rules out a merely missing
        // value.
        assertFalse(Properties.fromLocalClient(app).getBoolean("sns_notification/enabled", true));
    }
}
