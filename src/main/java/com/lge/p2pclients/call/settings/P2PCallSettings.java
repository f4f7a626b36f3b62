/*
 * Shows a call-notification settings screen: a switch in the toolbar turns call notifications on
 * or off, and a preference category below it holds ringtone, ringtone volume and vibration
 * options. AppCompat toolbar support is added to PreferenceActivity through a lazily created
 * AppCompatDelegate, and the lifecycle hooks forward to it. setSoundSettings works out which child
 * options are enabled from the switch, the ringer mode and permissions. It is rerun from onResume,
 * the broadcast receiver, the switch listener and a content observer on a soft-phone flag.
 * getRingToneName resolves the ringtone summary, writes the chosen URI back to default shared
 * preferences and the system "ringtone" setting, and falls back to an external-storage lookup.
 */
package com.lge.p2pclients.call.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.p2pclients.call.R;
import com.lge.p2pclients.call.utils.P2PCallDevUtils;
import com.lge.p2pclients.call.utils.P2PCallUtils;

@SuppressWarnings("deprecation")
public class P2PCallSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private static final String KEY_RINGTONE_VOLUME = "ringtone_volume";
	private static final String KEY_DECLINE_MESSAGE = "use_decline_message";

	/**
	 * Also passed to P2PCallUtils.updateCallSettingByKey as the key for the notification on/off
	 * value (1 or 0), besides naming the preference category in the XML.
	 */
	public static final String KEY_USE_NOTIFICATION = "use_nofitication";
	public static final String KEY_SELECT_RINGTONE = "select_ringtone";
	public static final String KEY_USE_VIBRATION = "use_vibration";
	/**
	 * Names the shared-preferences entry that holds a file path, not a URI; getSDCardRingtoneStr
	 * turns that path back into a media URI.
	 */
	public static final String KEY_SELECT_RINGTONE_EXTERNAL = "select_ringtone_external";

	public static final String KEY_ENABLE_REMOTE_ANSWERCALL = "enable_remote_answercall";

	/**
	 * Broadcast action handled by mVolumeReceiver; its boolean extra EXTRA_IS_ENABLED enables or
	 * disables the whole settings menu.
	 */
	public static final String ACTION_ENABLE_SETTINGMENU = "com.lge.p2p.ENABLE_SETTINGMENU";

	public static final String EXTRA_IS_ENABLED = "com.lge.p2p.EXTRA_ISEANABLED";

	private PreferenceCategory mUseNotification = null;
	private Switch mNotificationSwitch = null;
	private Preference mSelectRingTone = null;
	private RingVolumePreference mRingToneVolume = null;
	private CheckBoxPreference mUseVibration = null;
	private CheckBoxPreference mEnableRemoteAnswerCall = null;

	private Context mContext;
	/**
	 * Set by onPreferenceChange when the ringtone preference changes, and consumed and reset by
	 * the next getRingToneName call so the stored preference URI is read once instead of the
	 * system setting.
	 */
	private boolean bRingtoneChanged = false;
	private TextView title_guide_text;

	/**
	 * Layout holding the toolbar switch, inflated in onCreate and placed as the action bar's
	 * custom view at the end edge.
	 */
	private LinearLayout mCustomSwitch;
	private LayoutInflater mInflator;
	
	private AppCompatDelegate mDelegate;

	/**
	 * Creates the delegate on first use, so every forwarding method below shares one instance for
	 * the activity's lifetime.
	 */
	private AppCompatDelegate getDelegate() {
		if(mDelegate == null) mDelegate = AppCompatDelegate.create(this, null);
		return mDelegate;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Forwarded after super so the delegate can finish wiring the toolbar once the activity's
		// own post-create work is done.
		getDelegate().onPostCreate(savedInstanceState);
	}

	/**
	 * Routes layout inflation through the delegate so the AppCompat decor is installed and
	 * findViewById can locate the Toolbar in p2pcall_settings.
	 */
	public void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Swallows the MENU key so no options menu opens; every other key goes to the default
		// handling.
		return (KeyEvent.KEYCODE_MENU == keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		P2PCallUtils.logd(TAG, "onCreate()");
		// AppCompat requires installViewFactory and the delegate's onCreate before super.onCreate,
		// otherwise AppCompat widget inflation and theming are not applied.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		mContext = this;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && P2PCallDevUtils.getIsRevokePermission()){
			finish();
		}

		mInflator = (LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		mCustomSwitch = (LinearLayout) mInflator.inflate(
				R.layout.p2pcall_action_bar_switch, null);

		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(mContext.AUDIO_SERVICE);
		IntentFilter filter = new IntentFilter(
				AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(ACTION_ENABLE_SETTINGMENU);
		// Registered here and unregistered in onDestroy, so ringer-mode changes and enable/disable
		// requests update the screen for the whole life of the activity, even while paused.
		mContext.registerReceiver(mVolumeReceiver, filter);

		/* user interface setting */
		setContentView(R.layout.p2pcall_settings);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setCustomView(
					mCustomSwitch,
					new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            				ViewGroup.LayoutParams.WRAP_CONTENT,
							Gravity.END | Gravity.CENTER_VERTICAL));

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		addPreferencesFromResource(R.xml.p2pcall_settings_preference);

		PreferenceScreen prefSet = getPreferenceScreen();
		// The guide text is one description string chosen by isOperatorVZW and by HFP client
		// support, followed by a newline and the video-call guide string.
		StringBuilder guideText = new StringBuilder("");
		if (P2PCallUtils.isOperatorVZW()) {
			title_guide_text = (TextView) findViewById(R.id.p2pcall_settings_main_text);
			int resId = R.string.p2pcall_setting_description_vzw;
			if (P2PCallDevUtils.isSupportHFPClient(mContext, true)) {
				resId = R.string.p2pcall_setting_description_vzw_40;
			}
			guideText.append(mContext.getString(resId)).append("\n")
					.append(mContext.getString(R.string.p2pcall_guide_videocall));
			title_guide_text.setText(guideText.toString());

		} else {

			title_guide_text = (TextView) findViewById(R.id.p2pcall_settings_main_text);
			int resId = R.string.p2pcall_setting_description_40;
			if (!P2PCallDevUtils.isSupportHFPClient(mContext, true)) {
				resId = R.string.p2pcall_setting_description;

			}
			guideText.append(mContext.getString(resId)).append("\n")
					.append(mContext.getString(R.string.p2pcall_guide_videocall));
			title_guide_text.setText(guideText.toString());
		}

		mNotificationSwitch = (Switch) mCustomSwitch
				.findViewById(R.id.actionbar_switch);
		if (mNotificationSwitch != null) {

			mNotificationSwitch.setChecked(P2PCallDevUtils
					.queryCallNotificationEnable(this, true));

			// The switch is greyed out when P2PCallDevUtils reports the settings menu disabled;
			// mVolumeReceiver can change this later through enableSettingsMenu.
			mNotificationSwitch.setEnabled(P2PCallDevUtils.getEnableSettingMenu(this, true));
			P2PCallUtils.loge(TAG,"p2p setting : "+P2PCallDevUtils.getEnableSettingMenu(this, true));
			// The listener is attached after setChecked, so the initial state load does not write
			// the setting back.
			mNotificationSwitch
					.setOnCheckedChangeListener(mUseNotificationListener);
			mNotificationSwitch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
				}
			});

		}

		mUseNotification = (PreferenceCategory) prefSet
				.findPreference(KEY_USE_NOTIFICATION);
		if (mUseNotification == null) {
			P2PCallUtils.logd(TAG, "onCreate() mUseNotification = "
					+ mUseNotification);
		} else {
			mSelectRingTone = (Preference) mUseNotification
					.findPreference(KEY_SELECT_RINGTONE);
			if (mSelectRingTone != null) {

				mSelectRingTone
						.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

							public boolean onPreferenceClick(Preference preference) {
								mltCall(MLT_CALL_SOUND);
								// Returning false leaves the click unhandled, so the preference's
								// default click behaviour still runs after the usage broadcast is
								// sent.
								return false;
							}
						});

				// Resolving the tone name here may also write the resolved URI to preferences and
				// the system ringtone setting, as a side effect of getRingToneName.
				String toneName = getRingToneName(this);
				P2PCallUtils.logd(TAG, "onCreate() toneName" + toneName);
				mSelectRingTone.setSummary(toneName);
				mSelectRingTone.setOnPreferenceChangeListener(this);
			} else {
				mUseNotification.removePreference(mSelectRingTone);
			}

			mRingToneVolume = (RingVolumePreference) mUseNotification
					.findPreference(KEY_RINGTONE_VOLUME);
			if (mRingToneVolume != null) {
				mRingToneVolume.setOnPreferenceChangeListener(this);
			} else {
				mUseNotification.removePreference(mRingToneVolume);
			}

			mUseVibration = (CheckBoxPreference) mUseNotification
					.findPreference(KEY_USE_VIBRATION);
			if (mUseVibration != null) {
				Vibrator vibrator = (Vibrator) this
						.getSystemService(Context.VIBRATOR_SERVICE);
				// On devices without a vibrator the vibration option is removed from the category
				// rather than just disabled.
				if (vibrator.hasVibrator()) {
					mUseVibration.setChecked(P2PCallDevUtils
							.queryUseVibrationEnable(this, true));
					mUseVibration.setOnPreferenceChangeListener(this);
				} else {
					mUseNotification.removePreference(mUseVibration);
				}
			}

			// The category is only usable when the switch exists, is enabled and the stored
			// notification flag is on; each of the three false cases disables all child options at
			// once.
			mUseNotification.setEnabled((mNotificationSwitch != null)
					&& mNotificationSwitch.isEnabled()
					&& P2PCallDevUtils.queryCallNotificationEnable(this, true));
			// For isOperatorVZW the decline-message entry gets a different title and summary;
			// other builds keep the XML values.
			if (P2PCallUtils.isOperatorVZW()) {
				PreferenceScreen mIgnoreMsg = (PreferenceScreen) mUseNotification
						.findPreference(KEY_DECLINE_MESSAGE);

				if (mIgnoreMsg != null) {
					mIgnoreMsg.setTitle(R.string.sp_ignore_msg_NORMAL);
					mIgnoreMsg.setSummary(R.string.p2pcall_use_ignore_message_summary);
				}
			}
		}
	}

	private void setSupportActionBar(@Nullable Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

	private ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

	private static final int MLT_CALL_SOUND = 1;

	private static final String TAG = "P2PCallSettings";

	/**
	 * Only MLT_CALL_SOUND is handled: it broadcasts an append-user-log intent carrying package,
	 * app and feature names; any other module value does nothing.
	 */
	private void mltCall(int module) {
		switch (module) {
		case MLT_CALL_SOUND: {
			P2PCallUtils.logd(TAG, "MLT - Call Sound");
			Intent i = new Intent("com.lge.mlt.service.intent.action.APPEND_USER_LOG");
			i.putExtra("pkg_name", "com.lge.p2p");
			i.putExtra("app_name", "QPair");
			i.putExtra("feature_name", "QPair_CallNoti");
			mContext.sendBroadcast(i);
		}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
		P2PCallUtils.logd(TAG, "onDestroy()");
		// Removes both listeners registered by this activity: the receiver from onCreate and the
		// content observer from onResume.
		mContext.unregisterReceiver(mVolumeReceiver);
		unRegistSoftPhoneOnOff();
	}

	@Override
	protected void onResume() {
		super.onResume();
		P2PCallUtils.logd(TAG, "onResume()");
		// The soft-phone observer is registered on every resume and removed in onDestroy.
		registSoftPhoneOnOff();
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(mContext.AUDIO_SERVICE);

		if (mNotificationSwitch != null) {

			// Switch state and enablement are reloaded on each resume because they may have
			// changed in other screens while this one was in the background.
			mNotificationSwitch.setChecked(P2PCallDevUtils
					.queryCallNotificationEnable(this, true));

		mNotificationSwitch.setEnabled(P2PCallDevUtils.getEnableSettingMenu(this, true));

			P2PCallUtils.loge(TAG,"p2p setting : "+P2PCallDevUtils.getEnableSettingMenu(this, true));
			mNotificationSwitch
					.setOnCheckedChangeListener(mUseNotificationListener);

			// While the floating call view service is running, the switch is locked off regardless
			// of getEnableSettingMenu.
			if (P2PCallUtils.getP2PCallFloatingViewService() != null)
				mNotificationSwitch.setEnabled(false);

		}

		if (mUseNotification != null) {

			mUseNotification.setEnabled((mNotificationSwitch != null)
					&& mNotificationSwitch.isEnabled()
					&& P2PCallDevUtils.queryCallNotificationEnable(this, true));
		}

		// Recomputes child enablement after the switch state above is final, since
		// setSoundSettings reads isEnabled and isChecked from the switch.
		setSoundSettings(mContext);

		if (shouldShowPermissionGuideDialog()) {
			showPermissionGuideDialog();
		}
	}

	/**
	 * The guide is shown only when all three hold: no vibrator, no notification-policy access, and
	 * call notifications not blocked; granting access or being blocked suppresses it.
	 */
	private boolean shouldShowPermissionGuideDialog() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		return !vibrator.hasVibrator()
				&& !P2PCallUtils.isNotificationPolicyAccessGranted(mContext)
				&& !P2PCallDevUtils.shouldBlockCallNotification(mContext);
	}

	private static final int REQUEST_GRANT_PERMISSION = 101;

	private void showPermissionGuideDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.p2pcall_settings_title);
		builder.setMessage(R.string.p2pcall_settings_permission_guide);
		// Not cancelable, so the user must choose: cancel closes the screen, the positive button
		// opens the system notification-policy access settings.
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.p2pcall_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						P2PCallUtils.logd(TAG, "deny to grant permission - finish activity");
						finish();
					}
				});
		builder.setPositiveButton(R.string.p2pcall_category_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						P2PCallUtils.logd(TAG, "jump to notification policy access setting activity");
						Intent intent = new Intent(
								"android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
						startActivityForResult(intent,
								REQUEST_GRANT_PERMISSION);
					}
				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		P2PCallUtils.logd(TAG, "onActivityResult() requestCode : " + requestCode
				+ ", resultCode : " + resultCode);

		// When the user comes back from the access settings without granting access, the screen
		// closes; a granted result keeps it open.
		if (requestCode == REQUEST_GRANT_PERMISSION) {
			if (!P2PCallUtils.isNotificationPolicyAccessGranted(mContext)) {
				P2PCallUtils.logd(TAG, "onActivityResult() - permission denied");
				finish();
			}
		}
	}

	/**
	 * Rules for the three child options: when the switch is disabled all three are disabled.
	 * Otherwise each needs ringer mode NORMAL and the switch checked, and the ringtone picker also
	 * needs write-settings permission. Example: ringer set to vibrate with the switch on disables
	 * all three.
	 */
	private void setSoundSettings(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);


		if ((mNotificationSwitch != null)
				&& (mNotificationSwitch.isEnabled())) {
			P2PCallUtils.logd(TAG, "mNotificationSwitch enabled");
			if (mSelectRingTone != null) {
				if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
						&& mNotificationSwitch.isChecked()
						&& P2PCallUtils.isWriteSettingsPermissionGranted(mContext)) {
					mSelectRingTone.setEnabled(true);
				} else {
					mSelectRingTone.setEnabled(false);
				}
			}
			if (mRingToneVolume != null) {
				if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
						&& mNotificationSwitch.isChecked()) {
					mRingToneVolume.setEnabled(true);
				} else {
					mRingToneVolume.setEnabled(false);
				}
			}

			if (mUseVibration != null) {
				if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
						&& mNotificationSwitch.isChecked()) {
					mUseVibration.setEnabled(true);
				} else {
					mUseVibration.setEnabled(false);
				}
			}
		} else {
			P2PCallUtils.logd(TAG, "mNotificationSwitch disabled");
			if (mSelectRingTone != null) {
				mSelectRingTone.setEnabled(false);
			}
			if (mRingToneVolume != null) {
				mRingToneVolume.setEnabled(false);
			}
			if (mUseVibration != null) {
				mUseVibration.setEnabled(false);
			}
		}

		// Summary and vibration check are refreshed whether or not the options are enabled.
		if (mSelectRingTone != null) {
			String toneName = getRingToneName(this);
			P2PCallUtils.logd(TAG, "toneName - " + toneName);
			mSelectRingTone.setSummary(toneName);
		}
		if (mUseVibration != null) {
			mUseVibration.setChecked(P2PCallDevUtils
					.queryUseVibrationEnable(this, true));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object objValue) {
		P2PCallUtils.logd(TAG, "onPreferenceChange()");

		// Only marks the ringtone as changed; the summary is recomputed later by getRingToneName,
		// which then reads the preference URI instead of the system setting.
		if (preference == mSelectRingTone) {
			bRingtoneChanged = true;
			P2PCallUtils.logd(TAG, " - bRingtoneChanged : " + bRingtoneChanged);
		}

		if (preference == mUseVibration) {
			// onPreferenceChange runs before the checkbox stores its new value, so isChecked still
			// holds the old state: false here means vibration is being turned on and 1 is written.
			boolean value = mUseVibration.isChecked();
			if (value == false) {
				P2PCallUtils.logd(TAG, "mUseVibration onpreferencechange ON");
				P2PCallUtils.updateCallSettingByKey(this, null, 1,
						KEY_USE_VIBRATION);
			} else {
				P2PCallUtils.logd(TAG, "mUseVibration onpreferencechange OFF");
				P2PCallUtils.updateCallSettingByKey(this, null, 0,
						KEY_USE_VIBRATION);
			}

		}

		// Always accepts the change, so the preference framework persists the new value for every
		// preference routed here.
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	private CompoundButton.OnCheckedChangeListener mUseNotificationListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// When call notifications are blocked, any toggle is undone: the switch is forced off
			// and disabled, and nothing is written.
			if (mNotificationSwitch != null
					&& P2PCallDevUtils.shouldBlockCallNotification(mContext)) {
				P2PCallUtils.logd(TAG, "mNotificationSwitch isSoftPhoneLogOn");
				mNotificationSwitch.setChecked(false);
				mNotificationSwitch.setEnabled(false);
			} else {
				if (isChecked == true) {
					P2PCallUtils.logd(TAG,
							"mNotificationSwitch OnCheckedChangeListener ON");
					// Writes the setting through both utility paths, the keyed call setting (1 or
					// 0) and the device notification flag, before updating the category.
					P2PCallUtils.updateCallSettingByKey(mContext, null, 1,
							KEY_USE_NOTIFICATION);
					P2PCallDevUtils.updateCallNotificationEnable(mContext, true);
					if (mUseNotification != null) {
						mUseNotification.setEnabled(true);
					}

					// Only the enabling branch recomputes child options; when disabling, turning
					// off the category is enough to grey them out.
					setSoundSettings(getApplicationContext());
				} else {
					P2PCallUtils.logd(TAG,
							"mNotificationSwitch OnCheckedChangeListener OFF");
					P2PCallUtils.updateCallSettingByKey(mContext, null, 0,
							KEY_USE_NOTIFICATION);
					P2PCallDevUtils.updateCallNotificationEnable(mContext, false);
					if (mUseNotification != null) {
						mUseNotification.setEnabled(false);
					}
				}
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The toolbar's up arrow closes the screen; other menu items are reported as not handled.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			break;
		}

		return handled;
	}

	/**
	 * Returns the title of the current ringtone, or null. The URI comes from the preference when
	 * bRingtoneChanged is set, otherwise from the system "ringtone" setting. A non-null query
	 * cursor confirms the content exists, and the URI is then written to both preference and
	 * system setting. Any non-security exception inside that step hands over to getRingToneNameEx.
	 */
	public String getRingToneName(Context context) {
		String retName = null;

		Ringtone tone = null;
		Uri retUri = null;
		try{
		String ringtoneName_pref = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_SELECT_RINGTONE,
						"content://settings/system/ringtone");
		String ringtoneName_system = Settings.System.getString(
				context.getContentResolver(), "ringtone");

		if (bRingtoneChanged) {
			retUri = Uri.parse(ringtoneName_pref);
			bRingtoneChanged = false;
		} else if (ringtoneName_system != null) {
			// A null system "ringtone" setting leaves retUri null, so no tone is looked up.
			retUri = Uri.parse(ringtoneName_system);
		}
		if (retUri != null) {
			tone = RingtoneManager.getRingtone(context, retUri);
		}
		if (tone != null) {

			P2PCallUtils.logd(TAG, "tone is " + tone.getTitle(context));
		}

		// retUri is null only when the system setting is null. The query checks that
		// the content exists before its title is shown.
		Cursor mCursor = (retUri == null) ? null : context.getContentResolver().query(retUri, null,
				null, null, null);
		if (null != mCursor) {
			try {
				mCursor.moveToFirst();
				// The title comes from the Ringtone object, not from the cursor; a null tone gives
				// a null name even when the query succeeded.
				retName = (tone == null ? null : tone.getTitle(context));
				if(retUri != null) {
					setPreferenceDefaultNotiSoundValue(context, retUri.toString());
					Settings.System.putString(context.getContentResolver(), "ringtone", retUri.toString());
				}
			} catch (SecurityException e) {
				P2PCallUtils.logd(TAG, "SecurityException by permission :  " + e);
			} catch (Exception e) {
				e.printStackTrace();
				// Returns from inside the try; the finally block still closes the cursor before
				// getRingToneNameEx's result is returned.
				return getRingToneNameEx(context);
			} finally {
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
			}
			P2PCallUtils.logd(TAG, "retName is " + retName);
		} else {
			retName = null;
		}
	}catch(SecurityException e){
		P2PCallUtils.logd(TAG, "SecurityException by permission :  " + e);
	}
		return retName;

	}

	/**
	 * Get ringtone name from external sd card. Resolves the ringtone uri
	 * from the saved file path, queries it and returns the title column;
	 * falls back to "default bell".
	 */
	private String getRingToneNameEx(Context context) {
		// Null unless the system ringtone points at external media and a saved file path resolves
		// to a media row.
		String ringtoneUriSDCard = getSDCardRingtoneStr(context);
		String ringtoneNameEx = null;
		Cursor cursor = null;
		Uri retUri = null;

		if (ringtoneUriSDCard != null) {
			retUri = Uri.parse(ringtoneUriSDCard);
			cursor = context.getContentResolver().query(retUri, null, null,
					null, null);

			try {
				// Only the first row is read; an empty result falls through to the "default bell"
				// string.
				if (cursor.moveToFirst()) {
					ringtoneNameEx = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.TITLE));
					P2PCallUtils.logd(TAG, "ringtoneNameEx is " + ringtoneNameEx);

					if(retUri != null) {
						setPreferenceDefaultNotiSoundValue(context, retUri.toString());
						Settings.System.putString(context.getContentResolver(), "ringtone", retUri.toString());
					}
					// The finally block closes the cursor before this value is returned.
					return ringtoneNameEx;
				}
			} catch (SecurityException e) {
				P2PCallUtils.logd(TAG, "SecurityException by permission :  " + e);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return "default bell";
	}

	/**
	 * Create ringtone uri from the external file path saved in preference,
	 * when the system ringtone is set from external storage.
	 */
	public String getSDCardRingtoneStr(Context ctx) {
		String retStr = null;
		Uri retUri = null;
		String uriStr = null;
		String filepath = null;
		try{
			uriStr = Settings.System.getString(ctx.getContentResolver(), "ringtone" );
		if (!TextUtils.isEmpty(uriStr)) {
			retUri = Uri.parse(uriStr);
			if (isRingtoneExternal(retUri)) {
				filepath = getNotificationRingtoneExternal(ctx);
			if (!TextUtils.isEmpty(filepath)) {
					retUri = getRingtoneUriFromFilepath(ctx, filepath);
					if (retUri != null) {
					setPreferenceDefaultNotiSoundValue(ctx, retUri.toString());
					retStr = retUri.toString();
				}
			}
		}
		}
		}catch(SecurityException e){
			P2PCallUtils.logd(TAG, "SecurityException by permission :  " + e);
		}
		return retStr;
	}

	// Checks whether the ringtone uri points to external storage media.
	public boolean isRingtoneExternal(Uri uri) {
		boolean ret = false;
		String externalUriString = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
		if (uri != null && uri.toString().startsWith(externalUriString)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns null when no external file path has been saved.
	 */
	public String getNotificationRingtoneExternal(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				KEY_SELECT_RINGTONE_EXTERNAL, null);
	}

	/**
	 * Looks up the audio row whose DATA column equals the path and builds an item URI from its
	 * _ID; returns null for a null path, a null cursor or no match.
	 */
	public Uri getRingtoneUriFromFilepath(Context context, String filepath) {
		Uri uri = null;
		Cursor cursor = null;
		String[] columns = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA };
		try {
			if (filepath != null) {
				cursor = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
						MediaStore.Audio.Media.DATA + " = ?",
						new String[] { filepath }, null);
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						// Column 0 is _ID because the projection lists _ID first.
						long id = cursor.getLong(0);
						uri = Uri.withAppendedPath(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								Long.toString(id));
					}
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return uri;
	}

	/**
	 * A null uriString leaves preferences untouched; commit writes synchronously, so the value is
	 * readable as soon as this returns.
	 */
	public void setPreferenceDefaultNotiSoundValue(Context ctx, String uriString) {
		SharedPreferences.Editor se = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		if(uriString != null){
			se.putString(KEY_SELECT_RINGTONE, uriString);
			se.commit();
		}
	}

	private BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any ringer-mode change re-derives child option enablement; the new mode is read
			// again inside setSoundSettings.
			if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				int ringerMode = intent.getIntExtra(
						AudioManager.EXTRA_RINGER_MODE,
						AudioManager.RINGER_MODE_NORMAL);

				setSoundSettings(context);

			} else if (action.equals(ACTION_ENABLE_SETTINGMENU)) {
				// A missing extra counts as true, so a bare ACTION_ENABLE_SETTINGMENU broadcast
				// enables the menu.
				boolean bSet = intent.getBooleanExtra(EXTRA_IS_ENABLED, true);
				P2PCallUtils.logd(TAG, "receiver ACTION_ENABLE_SETTINGMENU : " + bSet);
				enableSettingsMenu(context, bSet);
			}
		}
	};

	/**
	 * Does nothing when the switch was not found. Enabling restores the switch and category and
	 * then re-derives child options; disabling only turns off the switch and category.
	 */
	public void enableSettingsMenu(Context context, boolean bSet) {

		if (mNotificationSwitch != null) {
			if (bSet) {
				P2PCallUtils.logd(TAG, "enable SettingsMenu()");

				mNotificationSwitch.setEnabled(true);
				if (mUseNotification != null)
					mUseNotification.setEnabled(true);

				setSoundSettings(context);
			} else {
				P2PCallUtils.logd(TAG, "disable SettingsMenu()");

				mNotificationSwitch.setEnabled(false);
				if (mUseNotification != null)
					mUseNotification.setEnabled(false);
			}
		}
	}

	private ContentObserver mSoftPhoneStateObserver = new ContentObserver(
			new Handler()) {

		// Reloads switch state and enablement when the soft-phone flag changes, then re-derives
		// child options.
		public void onChange(boolean selfChange) {
			P2PCallUtils.logd(TAG, "SoftPhoneStateObserver onChange");
			mNotificationSwitch.setChecked(P2PCallDevUtils
					.queryCallNotificationEnable(mContext, true));
			mNotificationSwitch
					.setEnabled(P2PCallDevUtils.getEnableSettingMenu(mContext,
							true));

			setSoundSettings(mContext);
		}
	};

	/**
	 * Watches the soft-phone flag URI and its descendants (notifyForDescendants is true);
	 * callbacks arrive on the Handler created with this activity.
	 */
	private void registSoftPhoneOnOff() {
		ContentResolver cr = mContext.getContentResolver();
		String pathUri = "/local/";
		Uri uri = Uri
				.parse("content://com.lge.qpair.property" + pathUri + "qpair/softphone_log_on");
		cr.registerContentObserver(uri, true, mSoftPhoneStateObserver);
	}

	private void unRegistSoftPhoneOnOff() {
		ContentResolver cr = mContext.getContentResolver();
		cr.unregisterContentObserver(mSoftPhoneStateObserver);
	}

}
