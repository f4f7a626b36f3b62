package com.lge.p2pclients.call.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.DeviceData;
import com.lge.p2p.properties.Properties;
import com.lge.p2pclients.call.CallTestCase;
import com.lge.p2pclients.call.R;
import com.lge.p2pclients.call.utils.P2PCallUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** K8: the call settings, opened from the main screen's call row on the tablet. */
public class P2PCallSettingsTest extends CallTestCase {
    static final Uri BELLS = Uri.parse("content://media/internal/audio/media/7"), CHIMES = Uri.parse("content://media/internal/audio/media/8");

    /** The device's ringtones, as its media provider lists them. */
    public static class Media extends DeviceData {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "title"});
            c.addRow(new Object[] {uri.getLastPathSegment(), uri.equals(BELLS) ? "Bells" : "Chimes"});
            return c;
        }
    }

    static Activity top() {
        AndroidHost.run();
        return AndroidHost.activities.get(AndroidHost.activities.size() - 1).get();
    }

    static View content(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void click(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    static void click(ListView list, Preference p) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) == p) click(list, i);
    }

    @Test
    public void theSettingsStoreTheSwitchRingtoneVolumeVibrationAndDeclineMessages() {
        connected(true);
        Robolectric.setupContentProvider(Media.class, "media");
        for (Uri tone : new Uri[] {BELLS, CHIMES}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, BELLS.toString());
        app.startActivity(new Intent("com.lge.p2pclients.call.settings.MAIN").addCategory("com.lge.intent.category.P2PCALL_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        P2PCallSettings settings = (P2PCallSettings) top();
        Preference ringtone = settings.findPreference("select_ringtone");
        assertEquals("Bells", ringtone.getSummary());

        Switch on = (Switch) settings.getWindow().getDecorView().findViewById(R.id.actionbar_switch);
        assertTrue(on.isEnabled());
        on.performClick();
        assertEquals(1, P2PCallUtils.queryCallSettingValueByKey(app, "use_nofitication"));
        assertTrue(Properties.fromLocalClient(app).getBoolean("call/enabled", false));
        assertTrue(ringtone.isEnabled());

        ListView list = settings.getListView();
        click(list, settings.findPreference("use_vibration"));
        assertEquals(1, P2PCallUtils.queryCallSettingValueByKey(app, "use_vibration"));

        click(list, settings.findPreference("ringtone_volume"));
        AlertDialog volume = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) shadowOf(volume).getView()).setProgress(3);
        volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.run();
        assertEquals(3, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(3, P2PCallUtils.queryCallSettingValueByKey(app, "ringtone_volume"));

        click(list, ringtone);
        ShadowActivity screen = shadowOf(settings);
        Intent picker = screen.getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, CHIMES));
        AndroidHost.activities.get(0).pause().resume();
        assertEquals("Chimes", ringtone.getSummary());
        assertEquals(CHIMES.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        // the decline messages: pick the first and edit it
        click(list, settings.findPreference("use_decline_message"));
        click((ListView) content(top()), 0);
        ViewGroup edit = (ViewGroup) content(top());
        ((EditText) edit.getChildAt(0)).setText("Driving, call later");
        edit.getChildAt(1).performClick();
        Cursor c = P2PCallEditDeclineMsg.query(app);
        c.moveToFirst();
        assertEquals("Driving, call later", c.getString(1));
    }

    @Test
    public void withTheRingtoneSetToNoneTheSettingsOpenWithNoToneNamed() {
        connected(true);
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, null);
        app.startActivity(new Intent("com.lge.p2pclients.call.settings.MAIN").addCategory("com.lge.intent.category.P2PCALL_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertNull(((P2PCallSettings) top()).findPreference("select_ringtone").getSummary());
    }
}
