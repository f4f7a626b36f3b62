/*
 * Builds the notification settings screen: an action-bar switch turns notifications on or off, and
 * a preference category below it holds sound, vibrate, popup and preview options. P2PConfig stores
 * the switch state and the checkbox values. An AppCompatDelegate gives this PreferenceActivity a
 * support Toolbar, so each lifecycle hook forwards to the same delegate. Broadcast receivers for
 * ringer mode, vibrate setting and media mount events keep the enabled states and summaries
 * current. The switch, the category and the context are static fields, so the static
 * enableSettingMenu can update the live screen once onCreate has set them.
 */
package com.lge.p2p.msg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.util.CommonUtil;

public class NotificationPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "NotificationPreference";
    /**
     * Keys looked up in the inflated preference resource; TAG_NOTIFICATION_RINGTONE is also the
     * SharedPreferences key that getRingtoneStr reads.
     */
    public static final String TAG_NOTIFICATION_ENABLE_NOTI = "pref_key_enable_notifications";
    public static final String TAG_NOTIFICATION_RINGTONE = "pref_key_ringtone";
    public static final String TAG_NOTIFICATION_RINGTONE2 = "pref_key_ringtone2";
    public static final String TAG_NOTIFICATION_RINGTONE3 = "pref_key_ringtone3";
    public static final String TAG_NOTIFICATION_RINGTONE_EXTERNAL = "pref_key_ringtone_external";
    public static final String TAG_NOTIFICATION_VIBRATE = "pref_key_vibrateWhen";
     public static final String TAG_NOTIFICATION_ENABLE_POPUP = "pref_key_enable_popup";
    public static final String TAG_NOTIFICATION_PREVIEW = "pref_key_enable_preview";

    /**
     * Assigned the activity in onCreate; enableSettingMenu returns early while this is null.
     */
    private static Context mContext = null;

    private Preference mSelectRingtone;
    /**
     * Set true by enableSettingMenu when the database flag is off; while it is true, the ringer
     * receiver keeps the ringtone and vibrate entries disabled instead of following the ringer
     * mode.
     */
    private static boolean silent_ring_vibrate = false;
    private CheckBoxPreference mNoticationEnablePopup;

    private ListPreference mSelectVibrate;
    private CheckBoxPreference mNoticationPreview;

    /**
     * Category holding the notification options; its enabled state follows the switch and the
     * database flag.
     */
    private static PreferenceCategory mNoticationEnable = null;

    private LayoutInflater mInflator;
    private LinearLayout mCustomSwitch;
    private static Switch mNotificationSwitch = null;

    /**
     * Codes for mltMessage that select which feature_name extra is broadcast.
     */
    final private int MLT_MESSAGE_NEW_POPUP = 1;

    final private int MLT_MESSAGE_SOUND = 2;
    /**
     * Guards every unregisterReceiver call in this class; while false, the receivers are treated
     * as registered.
     */
    private boolean mIsRecevierNotRegistered = false;
    private AppCompatDelegate mDelegate;
    /**
     * Created lazily so that every lifecycle override below reaches one delegate instance, which
     * is what lets a support Toolbar work inside a PreferenceActivity.
     */
    private AppCompatDelegate getDelegate() {
            if (mDelegate == null) {
                    mDelegate = AppCompatDelegate.create(this /* context */, null /* callback */);
            }
            return mDelegate;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
          super.onPostCreate(savedInstanceState);
          getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
          // Routed through the delegate so the layout goes into the AppCompat decor; super is not
          // called.
          getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
          super.onPostResume();
          getDelegate().onPostResume();
    }

    private void setSupportActionBar(@Nullable Toolbar toolbar) {
          getDelegate().setSupportActionBar(toolbar);
    }

    private ActionBar getSupportActionBar() {
          return getDelegate().getSupportActionBar();
    }


    /**
     * The order matters: installViewFactory must run before super.onCreate so AppCompat can
     * inflate its widgets. The switch layout must be inflated before initializePreference looks up
     * the switch inside it, and addPreferencesFromResource must run before preferences are found
     * by key.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        Log.i(TAG, "onCreate");
        getDelegate().installViewFactory();
        getDelegate().onCreate(icicle);
        super.onCreate(icicle);

        mContext = this;
        P2PConfig.init(getApplicationContext());

        {
            mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because it is attached below as the action bar's custom
            // view.
            mCustomSwitch = (LinearLayout) mInflator.inflate(R.layout.p2pmsg_action_bar_switch, null);
        }

        this.setContentView(R.layout.p2pmsg_settings);
        String operator = P2PConfig.getBuildtimeOperatorCode();
        // Swaps the guide text under the main image when the build-time operator code contains the
        // given token.
        if (!TextUtils.isEmpty(operator) && operator.contains("VZW")) { //Only for VZW branch
          TextView mainImageText = (TextView)findViewById(R.id.p2pmsg_settings_main_image_text);
          mainImageText.setText(R.string.p2pmsg_pref_guide_text_vzw_PrDtablet);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            // Places the switch at the trailing end of the action bar, centred vertically.
            actionBar.setCustomView(mCustomSwitch, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.CENTER_VERTICAL));
            actionBar.setTitle(R.string.p2pmsg_pref_title_notification_enabled);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        addPreferencesFromResource(R.xml.notification_preference);

        initializePreference();

        registerSDEvent();
    }

    /**
     * Compares the current density with the panel density read from system properties. For
     * example, a panel value of 480 with a current value of 560 counts as scaled and returns
     * false. If the property is missing, getLcdDensity gives -1, and any positive current density
     * also returns false.
     */
    public static boolean isSupported(Context context) {
        int orgDensity = getLcdDensity();
        int curDensity = context.getResources().getDisplayMetrics().densityDpi;

        boolean fontScaled = (curDensity > orgDensity);
        return !fontScaled;
    }

    public static int getLcdDensity() {
        int defaultValue = -1;
        try
        {
            // An unset property yields the "-1" default, which parses to -1; a non-numeric value
            // falls into the catch and also returns -1.
            String dens = SystemProperties.get("ro.sf.lcd_density", "-1");
            return Integer.parseInt(dens);
        } catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Receivers are registered here and unregistered in onDestroy. The screen is re-synced on each
     * resume because the stored switch value and the ringtone may change while it is in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter ringtone_intentFilter = new IntentFilter();
        ringtone_intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(mRingToneChangeReceiver, ringtone_intentFilter);

        IntentFilter vibrate_intentFilter = new IntentFilter();
        vibrate_intentFilter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
        registerReceiver(mVibrateChangeReceiver, vibrate_intentFilter);

        // On API 23 and above, the activity closes when P2PConfig reports a revoked permission;
        // the code below still runs after finish().
        if (Build.VERSION.SDK_INT > 22) {
            if (P2PConfig.getIsRevokedPermission(mContext)) {
                finish();
            }
        }

        mSelectRingtone.setSummary(getRingtoneStr(this));

        // setChecked calls onCheckedChanged only when the value actually changes, and in that case
        // it writes the same value back through P2PConfig.
        if (null != mNotificationSwitch) {
            boolean switchOn = P2PConfig.getNotificationOnOff(mContext);
            mNotificationSwitch.setChecked(switchOn);
            mNoticationEnable.setEnabled(switchOn);
            enableSettingMenu(switchOn);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clears the menu so this screen shows no option items; the hardware menu key is swallowed
        // in onKeyDown for the same reason.
        menu.clear();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
             return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean checkResult = false;

        switch (item.getItemId()) {

        // The up arrow only closes this screen.
        case android.R.id.home:
            finish();
            checkResult = true;
            break;
        default:
            break;
        }

        return checkResult;
    }

    /**
     * Ignores ringer changes while the switch is off or the feature is disabled, so the category's
     * state is not overridden. The null check on the category comes before the switch is
     * dereferenced.
     */
    private BroadcastReceiver mRingToneChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mNoticationEnable != null && (!mNotificationSwitch.isChecked() || silent_ring_vibrate)) {
                if (silent_ring_vibrate) {
                    mSelectRingtone.setEnabled(false);
                    mSelectVibrate.setEnabled(false);
                }
                return;
            }

            // Only the ringer-mode action is handled, and ringtone_check maps the new mode onto
            // the two entries.
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                ringtone_check();
            }
        }
    };

    private BroadcastReceiver mVibrateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.VIBRATE_SETTING_CHANGED_ACTION)) {
                // Rebuilds the summary from the entry of the list's current value, so an outside
                // vibrate-setting change refreshes the displayed text.
                String vibrateStr_1 = "" + mSelectVibrate.getEntry();
                mSelectVibrate.setSummary(vibrateStr_1);
            }
        }
    };

    /**
     * Resolves the display name of the stored notification sound. If nothing is stored, it falls
     * back to the system notification sound URI. An empty stored string means "no sound" was
     * chosen. Otherwise the title comes from RingtoneManager. If the URI cannot be opened, the
     * result is either the default summary text or the external-card title, depending on the
     * feature-set mode.
     */
    public String getRingtoneStr(Context context) {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String ringtoneStr = preference.getString(TAG_NOTIFICATION_RINGTONE,
                "content://" + Settings.AUTHORITY + "/system/notification_sound");
        String retStr = null;

        if (TextUtils.isEmpty(ringtoneStr)) {
            Log.e(TAG, "[getRingtoneStr]empty ringtone str");
            retStr = context.getString(R.string.p2pmsg_pref_notification_no_sound);
        } else {
            Uri retUri = Uri.parse(ringtoneStr);

            if (retUri == null) {
                Log.e(TAG, "[getRingtoneStr]invalid uri");
            } else {
                Ringtone tone = RingtoneManager.getRingtone(context, retUri);

                if (tone != null) {
                    retStr = tone.getTitle(context);
                    // Returning early skips the fallback below, which is reached only when no
                    // Ringtone could be built.
                    return retStr; // ringtone is normal internal ringtone
                } else {
                    Log.e(TAG, "[getRingtoneStr]cannot open the given tone uri");
                }
            }

            if (P2PConfig.getKOREAFeatureSetMode() == false) {
                retStr = context.getString(R.string.p2pmsg_sp_sns_ringtone_def_summary_NORMAL);
            } else {
                retStr = getRingToneNameEx(context);
            }

        }

        return retStr;
    }

    /**
     * Reads the TITLE column of the first row behind the external ringtone URI from CommonUtil.
     * Any query failure, a null cursor or no rows keeps the default summary text. The finally
     * block closes the cursor on every path.
     */
    private String getRingToneNameEx(Context context) {

        String ringtoneUriSDCard = CommonUtil.getSDCardRingtoneStr(context);
        String retStr = context.getString(R.string.p2pmsg_sp_sns_ringtone_def_summary_NORMAL);

        Cursor cursor = null;

        if (ringtoneUriSDCard != null) {

            Uri retUri = Uri.parse(ringtoneUriSDCard);
            try {

                cursor = context.getContentResolver().query(retUri, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    retStr = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                }

            } catch (SecurityException exception) {

                Log.e(TAG, "[getRingtoneStr]" + exception.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return retStr;
    }

    /**
     * Maps the ringer mode onto the two entries: normal enables both, silent enables neither,
     * vibrate enables only vibrate, and any other value enables only the ringtone.
     */
    private void ringtone_check() {

        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringToneMode = mAudioManager.getRingerMode();

        if (ringToneMode == AudioManager.RINGER_MODE_NORMAL) {
            // display vibrate & ringtone
            mSelectRingtone.setEnabled(true);
            mSelectVibrate.setEnabled(true);
        } else if (ringToneMode == AudioManager.RINGER_MODE_SILENT) {
            // display silent
            mSelectRingtone.setEnabled(false);
            mSelectVibrate.setEnabled(false);
        } else if (ringToneMode == AudioManager.RINGER_MODE_VIBRATE) {
            // display vibrate
            mSelectRingtone.setEnabled(false);
            mSelectVibrate.setEnabled(true);
        } else {
            // display ringtone only
            mSelectRingtone.setEnabled(true);
            mSelectVibrate.setEnabled(false);
        }
    }

    private void unregisterSDEvent() {
        // Nulling mReceiver after unregistering makes any later call a no-op.
        if (mReceiver != null && mIsRecevierNotRegistered == false) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void registerSDEvent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

        // Media broadcasts carry a file: data URI, and a filter that declares no data scheme would
        // not match them.
        intentFilter.addDataScheme(ContentResolver.SCHEME_FILE);

        if (mReceiver != null)
            registerReceiver(mReceiver, intentFilter);
    }

    /**
     * On card mount, unmount or scan events, it recomputes the ringtone summary, because an
     * external ringtone's title can only be read while the card is available.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            CommonUtil.getSDCardRingtoneStr(mContext);

            mSelectRingtone.setSummary(getRingtoneStr(NotificationPreference.this));

        }
    };

    /**
     * Returning true lets the framework persist the new value, and returning false rejects it.
     * Only checkboxes, lists and the ringtone key are accepted.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object objValue) {
        Log.d(TAG,
                "onPreferenceChange, pref=" + pref.getKey() + ", objValue=" + objValue.toString());

        if (pref instanceof CheckBoxPreference) {
            CheckBoxPreference checkPref = (CheckBoxPreference) pref;

            // The value arrives as a Boolean, so its string form decides the state. The stored
            // value is "1" or "0" under the preference's own key.
            if (objValue.toString().equals("true")) {
                checkPref.setChecked(true);
            } else {
                checkPref.setChecked(false);
            }

            P2PConfig.setSettingValue(pref.getKey(), checkPref.isChecked() ? "1" : "0");
            return true;
        } else if (pref instanceof ListPreference) {
            String summary = objValue.toString();
            ListPreference lPref = (ListPreference) pref;
            // Uses the entry paired with the new value as the summary; for example, a value at
            // index 1 shows entries[1].
            int index = lPref.findIndexOfValue(summary);
            lPref.setSummary(lPref.getEntries()[index]);
            lPref.setValue(summary);
            return true;
        } else if (pref.getKey().equals(TAG_NOTIFICATION_RINGTONE)) {

            // For a ringtone stored on external media, its file path is also saved through
            // CommonUtil; internal ringtones need only the framework's own persistence.
            String key = (String) objValue;
            if (key != null) {
                Uri temp = Uri.parse(key);
                if (CommonUtil.isRingtoneExternal(temp)) {
                    CommonUtil.setNotificationRingtoneExternal(mContext,
                            CommonUtil.getRingtoneFilepathFromUri(mContext, temp));
                }
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {

        // Receivers are removed before super.onDestroy, and the delegate is torn down last.
        if (mRingToneChangeReceiver != null) {
            if (mIsRecevierNotRegistered == false)
                unregisterReceiver(mRingToneChangeReceiver);
        }

        if (mVibrateChangeReceiver != null) {
            if (mIsRecevierNotRegistered == false)
                unregisterReceiver(mVibrateChangeReceiver);
        }

        unregisterSDEvent();
        super.onDestroy();
        getDelegate().onDestroy();
        Log.i(TAG, "onDestroy");
    }

    /**
     * Finds each preference by key, attaches this activity as the change listener, and wires the
     * action-bar switch to the stored on/off state. Both the category and the custom switch layout
     * must already exist when this runs.
     */
    private void initializePreference() {

        mSelectRingtone = (Preference) findPreference(TAG_NOTIFICATION_RINGTONE);
        mSelectRingtone.setOnPreferenceChangeListener(this);
        mSelectRingtone.setTitle(R.string.p2pmsg_sp_notification_sound_NORMAL);
        // Each tap sends a usage-log broadcast. Returning true only suppresses the default
        // handling that runs after the preference's own click.
        mSelectRingtone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                mltMessage(MLT_MESSAGE_SOUND);
                return true;
            }
        });

        mSelectVibrate = (ListPreference) findPreference(TAG_NOTIFICATION_VIBRATE);

        {
            String vibrateStr = "" + mSelectVibrate.getEntry();
            mSelectVibrate.setSummary(vibrateStr);
        }

        mSelectVibrate.setOnPreferenceChangeListener(this);
        mSelectVibrate.getContext().setTheme(com.lge.internal.R.style.Theme_LGE_White);

        mNoticationEnablePopup = (CheckBoxPreference) findPreference(TAG_NOTIFICATION_ENABLE_POPUP);
        mNoticationEnablePopup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                mltMessage(MLT_MESSAGE_NEW_POPUP);
                // Returning false lets the normal click handling continue after the log broadcast.
                return false;
            }
        });
        mNoticationPreview = (CheckBoxPreference) findPreference(TAG_NOTIFICATION_PREVIEW);

        mNoticationEnable = (PreferenceCategory) getPreferenceScreen().findPreference(
                TAG_NOTIFICATION_ENABLE_NOTI);
        mNotificationSwitch = (Switch) mCustomSwitch.findViewById(R.id.actionbar_switch);
        // The switch is set to the stored value before its listener is attached, so this initial
        // setChecked does not write back to P2PConfig.
        if (null != mNotificationSwitch) {
            boolean switchOn = P2PConfig.getNotificationOnOff(mContext);

            mNotificationSwitch.setChecked(switchOn);
            mNoticationEnable.setEnabled(switchOn);
            enableSettingMenu(switchOn);
            mNotificationSwitch.setOnCheckedChangeListener(this);
            mNotificationSwitch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // toggling is handled by onCheckedChanged
                }
            });
        }

        // On devices without a vibrator the vibrate entry is removed from the category; the field
        // still points at the detached preference.
        if (hasVibrator() == false) {
            mNoticationEnable.removePreference(mSelectVibrate);
        }
    }

    /**
     * Sends a usage-log broadcast whose feature_name depends on the code; any other code builds
     * the intent but sends nothing.
     */
    private void mltMessage(int iModule) {
        Intent iLog = new Intent("com.lge.mlt.service.intent.action.APPEND_USER_LOG");
        iLog.putExtra("pkg_name", "com.lge.p2p");
        iLog.putExtra("app_name", "QPair");

        switch (iModule) {

            case MLT_MESSAGE_NEW_POPUP:

                Log.d(TAG, "MLT - MESSAGE New Popup");

                iLog.putExtra("feature_name", "QPair_MessagePopup");
                mContext.sendBroadcast(iLog);

                break;

            case MLT_MESSAGE_SOUND:

                Log.d(TAG, "MLT - MESSAGE sound");

                iLog.putExtra("feature_name", "QPair_AlramSound");
                mContext.sendBroadcast(iLog);

                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The UI changes only when P2PConfig reports that it saved the new state. Re-enabling the
        // category enables every child, so ringtone_check then reapplies the ringer-mode limits.
        if (P2PConfig.setNotificationOnOff(mContext, isChecked)) {
            mNoticationEnable.setEnabled(isChecked);
            enableSettingMenu(isChecked);
            if (isChecked) {
                ringtone_check();
            }
        }
    }

    /**
     * Static so that code without an instance can refresh the live screen; it does nothing until
     * onCreate has set all three fields. The work is posted to the UI thread. When the database
     * flag is off, both the category and the switch are disabled. When it is on, the switch is
     * enabled and the category follows the stored on/off value.
     */
    public static void enableSettingMenu(boolean isChecked) {

       if (mContext == null || mNoticationEnable == null || mNotificationSwitch == null) {
            return;
        }

       ((Activity)mContext).runOnUiThread(new Runnable() {
           public void run() {
               if (mNoticationEnable != null) {
                      if (P2PConfig.getQPairEnabledFromDB(mContext) == true) {
                          Log.d(TAG, "mNotificationSwitch.setEnabled(true)");
                          if (P2PConfig.getNotificationOnOff(mContext) == true) {
                              Log.d(TAG, "mNoticationEnable.setEnabled(true)");
                              mNoticationEnable.setEnabled(true);
                          } else {
                              Log.d(TAG, "mNoticationEnable.setEnabled(false)");
                              mNoticationEnable.setEnabled(false);
                          }
                          silent_ring_vibrate = false;
                          mNotificationSwitch.setEnabled(true);
                      } else {
                          Log.d(TAG, "mNotificationSwitch.setEnabled(false)");
                          mNoticationEnable.setEnabled(false);
                          mNotificationSwitch.setEnabled(false);
                          silent_ring_vibrate = true;
                      }
                  }
           }
       });
    }

    public boolean hasVibrator() {
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // A null service counts as having no vibrator.
        return vibrator != null && vibrator.hasVibrator();
    }
}
