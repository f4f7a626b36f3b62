/*
 * Shows the hotspot tethering settings. The outer fragment sets the screen title and caches its
 * inflated layout. The nested preference fragment wires up a master switch, a Wi-Fi settings link,
 * a Wi-Fi preferred checkbox and a retry-connection list. User changes go out in three ways:
 * values are written to the com.lge.qpair.property content provider, actions go to
 * P2pTetheringService through callTetheringService, and usage events are broadcast by mltHotspot.
 * Two shared-preference listeners and a broadcast receiver are registered in onActivityCreated and
 * removed in onDestroy.
 */
package com.lge.p2p.ui.general;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lge.p2p.R;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.utils.Logging;

public class TetheringSettingsFullViewFragment extends Fragment {
    /**
     * Kept on the instance across onCreateView calls, so a restore can hand back the existing
     * view.
     */
    private View mContentView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23 and later the host activity is closed when Properties reports the
        // revoke-permission flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Properties.getRevokePermission(getContext())) {
                getActivity().finish();
            }
        }
        // Uses the platform ActionBar, and also sets the activity title so the title shows even
        // without an action bar.
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.p2p_hotspot_connect_SHORT);
        }
        getActivity().setTitle(getString(R.string.p2p_hotspot_connect_SHORT));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // On restore the old mContentView is returned if it exists; after the fragment is created
        // again it is null and the layout is inflated.
        if (savedInstanceState == null || mContentView == null) {
            mContentView = inflater.inflate(R.layout.p2p_tethering_setting_view, container, false);
        }


        return mContentView;
    }


    public static class TetheringSettingsFragment extends CommonSettingsPreferenceFragment {

        /**
         * Preference keys from p2p_tethering_preference. P2P_RETRY_CONNECTION also names the
         * stored retry value that setupSelectWifiList reads.
         */
        private static final String P2P_GO_TO_WIFI = "hotspot/goto_wifi";
        private static final String P2P_SETTING_CATEGORY = "hotspot/setting";

        private static final String P2P_RETRY_CONNECTION = "hotspot/retry_connection";
        private static final String P2P_WIFI_PREFERRED = "hotspot/wifi_perferred";

        /**
         * Codes passed to mltHotspot, each mapped to its own feature_name and extend_text pair.
         */
        private final int MLT_HOTSPOT_WIFI_MODE = 1;
        private final int MLT_HOTSPOT_PHONE_AUTO = 2;
        private final int MLT_HOTSPOT_PHONE_NONE = 3;
        /**
         * Filled in by setupSelectWifiList and stay null when the XML has no matching key, so
         * later uses check for null first.
         */
        private ListPreference mRetryConnection;
        private Preference mSelectWifi;
        private PreferenceCategory mSettingCategory;
        private CheckBoxPreference mCheckboxBoxPreference;
        private HotspotButtonReceiver mHotspotButtonReceiver;

        /**
         * Local client preferences holding hotspot_auto/enabled, kept so onDestroy can remove the
         * listener registered on them.
         */
        private SharedPreferences mLocal_client_pr;
        private OnSharedPreferenceChangeListener mLocalClientPreferenceChangeListener;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.p2p_tethering_preference);
        }

        /**
         * Broadcasts a usage log intent for the given code. WIFI_MODE sends feature QPair_WIFI;
         * PHONE_AUTO and PHONE_NONE send QPair_Phone with extend_text Auto or None. Any other code
         * sends nothing.
         */
        private void mltHotspot(final int module) {
            Intent mltIntent = new Intent("com.lge.mlt.service.intent.action.APPEND_USER_LOG");
            mltIntent.putExtra("pkg_name", "com.lge.p2p");
            mltIntent.putExtra("app_name", "QPair");

            switch (module) {
                case MLT_HOTSPOT_WIFI_MODE:
                    Logging.d("MLT - Hotspot WIFI mode");
                    mltIntent.putExtra("feature_name", "QPair_WIFI");
                    mContext.sendBroadcast(mltIntent);
                    break;
                case MLT_HOTSPOT_PHONE_AUTO:
                    Logging.d("MLT - Hotspot Phone Auto");
                    mltIntent.putExtra("feature_name", "QPair_Phone");
                    mltIntent.putExtra("extend_text", "Auto");
                    mContext.sendBroadcast(mltIntent);
                    break;
                case MLT_HOTSPOT_PHONE_NONE:
                    Logging.d("MLT - Hotspot Phone none");
                    mltIntent.putExtra("feature_name", "QPair_Phone");
                    mltIntent.putExtra("extend_text", "None");
                    mContext.sendBroadcast(mltIntent);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Reads the tethering state from the local client preferences and wires up each
            // preference before the receiver is registered.
            setupSelectWifiList(Properties.fromLocalClient(getActivity()));

            mHotspotButtonReceiver = new HotspotButtonReceiver();
            final IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.lge.p2pclients.tethering.stop_hotspot_action");
            // Listens for stop_hotspot_action on the host activity; onDestroy unregisters it
            // through that same activity.
            getActivity().registerReceiver(mHotspotButtonReceiver, mIntentFilter);

            final ListView lvm = (ListView) getView().findViewById(android.R.id.list);
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lvm.setDivider(getResources().getDrawable(R.drawable.list_land_divider));
            } else {
                lvm.setDivider(getResources().getDrawable(R.drawable.list_divider));
            }
        }

        @Override
        public void onDestroy() {
            // Each listener and receiver registered in onActivityCreated is removed here. The null
            // checks cover registrations that never happened.
            if (mLocal_client_pr != null) {
                mLocal_client_pr.unregisterOnSharedPreferenceChangeListener(mLocalClientPreferenceChangeListener);
            }
            if (mHotspotButtonReceiver != null) {
                getActivity().unregisterReceiver(mHotspotButtonReceiver);
            }
            if (mSetPrefEnable != null) {
                Properties.fromLocal(mContext).unregisterOnSharedPreferenceChangeListener(mSetPrefEnable);
            }
            super.onDestroy();
        }

        private void setupSelectWifiList(final SharedPreferences tethering_setting_pr) {
            Logging.d("setupSelectWifiList");
            // hotspot_auto/enabled drives both the switch and whether the settings category is
            // usable. It reads as false when unset.
            final boolean mIsOnTethering = tethering_setting_pr.getBoolean("hotspot_auto/enabled", false);
            mSelectWifi = (Preference) findPreference(P2P_GO_TO_WIFI);
            mLocal_client_pr = Properties.fromLocalClient(getActivity());

            if (mLocal_client_pr != null) {
                // On LG tablets only, keeps the switch in step when hotspot_auto/enabled changes.
                // Changing the switch runs onCheckedChanged. A change to true skips the service
                // call there, because the stored value is already true. A change to false sends
                // the off action.
                mLocalClientPreferenceChangeListener = new OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                        if (key.equals("hotspot_auto/enabled")) {
                            if (DeviceProperties.isLgTablet()) {
                                SharedPreferences mLocal_client_pr = Properties.fromLocalClient(getActivity());
                                boolean mIsOn = mLocal_client_pr.getBoolean("hotspot_auto/enabled",
                                        false);
                                if (mIsOn) {
                                    mSwitch.setChecked(true);
                                } else {
                                    mSwitch.setChecked(false);
                                }
                            }
                        }
                    }
                };
                mLocal_client_pr.registerOnSharedPreferenceChangeListener(mLocalClientPreferenceChangeListener);
            }
            if (mSelectWifi != null) {
                mSelectWifi.setOnPreferenceChangeListener(this);
                // Opens the system Wi-Fi settings. Returning false leaves the preference's default
                // click handling in place.
                mSelectWifi.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivityForResult(intent, 0);
                        return false;
                    }
                });
            }

            mSettingCategory = (PreferenceCategory) getPreferenceScreen().findPreference(P2P_SETTING_CATEGORY);
            if (mSettingCategory != null) {
                // Usable only while QPair is on and automatic hotspot is enabled.
                mSettingCategory.setEnabled(Properties.isQPairOn(mContext) && mIsOnTethering);
            }

            mCheckboxBoxPreference = (CheckBoxPreference) findPreference(P2P_WIFI_PREFERRED);
            if (mCheckboxBoxPreference != null) {
                mCheckboxBoxPreference.setOnPreferenceChangeListener(this);
                // Logs the Wi-Fi mode usage event on every click; the new value itself is handled
                // in onPreferenceChange.
                mCheckboxBoxPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        mltHotspot(MLT_HOTSPOT_WIFI_MODE);
                        return false;
                    }
                });
            }

            mRetryConnection = (ListPreference) findPreference(P2P_RETRY_CONNECTION);
            // The summary and change listener are set only when the category, the list and the
            // checkbox were all found.
            if (mSettingCategory != null && mRetryConnection != null && mCheckboxBoxPreference != null) {
                // Shows the entry that matches the stored retry value, looking up "retry" when no
                // value is stored.
                String retry = tethering_setting_pr.getString(P2P_RETRY_CONNECTION,
                        "retry");
                int index = mRetryConnection.findIndexOfValue(retry);
                mRetryConnection.setSummary(mRetryConnection.getEntries()[index]);
                mRetryConnection.setOnPreferenceChangeListener(this);
            }

            if (mSwitch != null) {
                mSwitch.setOnCheckedChangeListener(this);
                // The listener is attached first, so setChecked runs onCheckedChanged when the
                // stored value differs from the switch's state. With a stored true, no service
                // call follows, because hotspot_auto/enabled is already true.
                mSwitch.setChecked(mIsOnTethering);
            }
            // Registered on the local properties so that changes to is_on reach mSetPrefEnable.
            Properties.fromLocal(mContext).registerOnSharedPreferenceChangeListener(mSetPrefEnable);
        }

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            final String key = preference.getKey();
            final String value = String.valueOf(newValue);
            // For the retry list, index 0 stores is_reconnect true and logs Auto, and any other
            // index logs None. For example, choosing the entry at index 1 writes false and sends
            // QPair_Phone with extend_text None.
            if (key.equals(P2P_RETRY_CONNECTION) && mRetryConnection != null) {
                int index = mRetryConnection.findIndexOfValue(value);
                updateP2pReconnectProperty(index);
                mRetryConnection.setSummary(mRetryConnection.getEntries()[index]);
                if (index == 0) {
                    mltHotspot(MLT_HOTSPOT_PHONE_AUTO);
                } else {
                    mltHotspot(MLT_HOTSPOT_PHONE_NONE);
                }
            } else if (key.equals(P2P_WIFI_PREFERRED)) {
                // For Wi-Fi preferred, the provider is updated before the service is told either
                // to start a Wi-Fi scan (checked) or to use the hotspot (unchecked).
                updateP2pSwitchApProperty((Boolean) newValue);
                if ((Boolean) newValue) {
                    callTetheringService("com.lge.p2pclients.tethering.start_wifi_scan");
                } else {
                    callTetheringService("com.lge.p2pclients.tethering.send_use_hotspot");
                }
            }
            // Returning true lets the framework store the new value for every key, including keys
            // not handled above.
            return true;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The category's enabled state follows QPair being on and the switch being checked.
            if (mSettingCategory != null) {
                mSettingCategory.setEnabled(Properties.isQPairOn(mContext) && isChecked);
            }
            // Turning the switch on contacts the service only if hotspot_auto/enabled is not yet
            // true. The peer's hotspot/is_supported_by_phone flag, true when unset, then picks
            // between the not-supported action and showing the remote hotspot.
            if (isChecked) {
                SharedPreferences mLocal_client_pr = Properties.fromLocalClient(getActivity());
                boolean mIsOn = mLocal_client_pr.getBoolean("hotspot_auto/enabled", false);
                if (!mIsOn) {
                    // tell the service when the peer phone doesn't support hotspot
                    SharedPreferences mPeerPrefs = Properties.fromPeerClient(getActivity());
                    boolean mPeerSupportHotspot = mPeerPrefs.getBoolean("hotspot/is_supported_by_phone", true);
                    if (!mPeerSupportHotspot) {
                        callTetheringService("com.lge.p2pclients.tethering.send_not_support_tethering");
                    } else {
                        callTetheringService("com.lge.p2pclients.tethering.start_show_remote_hotspot_action");
                    }
                }
            } else {
                // Turning the switch off always sends the auto-tethering off action.
                callTetheringService("com.lge.p2pclients.tethering.off_auto_tethering_action");
            }
        }

        /**
         * Starts P2pTetheringService by explicit package and class name, with the given action and
         * an IsTablet extra, through the application context.
         */
        public void callTetheringService(final String action) {
            Logging.d("callTetheringService action :" + action);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(action);
            intent.putExtra("IsTablet", DeviceProperties.isLgTablet());
            intent.setClassName("com.lge.p2p",
                    "com.lge.p2pclients.tethering.P2pTetheringService");
            getActivity().getApplicationContext().startService(intent);
        }

        /**
         * Maps the list index to a boolean: index 1 gives false and every other index gives true.
         * It writes the result to the is_reconnect property URI and returns the provider's updated
         * row count.
         */
        private int updateP2pReconnectProperty(final int index) {
            Logging.d("updateP2pReconnectProperty :" + index);
            boolean retry_value;
            if (index == 0) {
                retry_value = true;
            } else if (index == 1) {
                retry_value = false;
            } else {
                retry_value = true;
            }
            Uri p2pUri;
            p2pUri = Uri.parse("content://com.lge.qpair.property/local/hotspot_auto/is_reconnect");
            ContentValues cv = new ContentValues();
            cv.put("", retry_value);
            return getActivity().getApplicationContext().getContentResolver().update(p2pUri, cv, null, null);
        }

        /**
         * Writes the Wi-Fi preferred value to the is_ap_change property URI and returns the
         * provider's updated row count.
         */
        private int updateP2pSwitchApProperty(final boolean value) {
            Logging.i("updateP2pSwitchApProperty :" + value);
            Uri p2pUri;
            p2pUri = Uri.parse("content://com.lge.qpair.property/local/hotspot_auto/is_ap_change");
            ContentValues cv = new ContentValues();
            cv.put("", value);
            return getActivity().getApplicationContext().getContentResolver().update(p2pUri, cv, null, null);
        }
        /**
         * When is_on changes, enables the category from QPair's state alone, without looking at
         * the switch.
         */
        OnSharedPreferenceChangeListener mSetPrefEnable = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                if (key.equals("is_on")) {

                    if (mSettingCategory != null) {
                        final boolean IsOn = Properties.isQPairOn(mContext);
                        mSettingCategory.setEnabled(IsOn);
                    }

                }
            }
        };

        /**
         * Acts only on LG tablets. When stop_hotspot_action carries is_recover_connect set to
         * true, it sends the off action and unchecks the switch. If the switch was on, unchecking
         * it also runs onCheckedChanged, which disables the category.
         */
        class HotspotButtonReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (DeviceProperties.isLgTablet()) {
                    if (intent.getAction().equals("com.lge.p2pclients.tethering.stop_hotspot_action")) {
                        boolean IsOn = intent.getBooleanExtra("is_recover_connect", false);
                        if (IsOn) {
                            Logging.i("auto off");
                            callTetheringService("com.lge.p2pclients.tethering.off_auto_tethering_action");
                            mSwitch.setChecked(false);
                        }
                        Logging.i("stop button off");
                    }
                }
            }
        }
    }
}
