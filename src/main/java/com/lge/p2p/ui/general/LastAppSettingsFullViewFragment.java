/*
 * The outer fragment titles the screen with the sticker name and inflates its layout. The nested
 * LastAppSettingsFragment manages two settings: "ticker/enabled", driven by the toolbar switch,
 * and "ticker/duration", a list preference whose summary shows the chosen time. The duration is
 * enabled only while QPair is on and the switch is checked. That state is recomputed when the
 * switch toggles and whenever the "is_on" local property changes.
 */
package com.lge.p2p.ui.general;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lge.p2p.R;
import com.lge.p2p.properties.Properties;

public class LastAppSettingsFullViewFragment extends Fragment {
    private View mContentView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the framework action bar, which may be null under an AppCompat theme. The
        // activity title is set as well, so the label appears either way.
        ActionBar actionbar = getActivity().getActionBar();
        if (actionbar != null) {
            actionbar.setTitle(R.string.p2p_app_sticker_SHORT);
        }
        getActivity().setTitle(
                getString(R.string.p2p_app_sticker_SHORT));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(R.layout.p2p_ticker_setting_view, container, false);

        return mContentView;
    }

    public static class LastAppSettingsFragment extends CommonSettingsPreferenceFragment {
        private ListPreference mDuration;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences load after super.onCreate, so they already use the "client_pref"
            // store set up by the base class.
            addPreferencesFromResource(R.xml.p2p_lastapp_preference);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            SharedPreferences defaultPref = Properties.fromLocalClient(getActivity());
            setupAppShare(defaultPref);
        }

        private void setupAppShare(SharedPreferences defaultPref) {
            boolean isOnAppStatus = defaultPref.getBoolean("ticker/enabled", false);
            mDuration = (ListPreference) findPreference("ticker/duration");

            // A missing value is treated as "5". The stored values are seconds as strings, and
            // "-1" stands for always.
            String durationValue = defaultPref.getString("ticker/duration", "5");
            if (mDuration != null) {
                if (durationValue.equals("5")) {// 5s
                    mDuration.setSummary(getString(R.string.p2p_general_sticker_duration_5s));
                } else if (durationValue.equals("10")) {// 10s
                    mDuration.setSummary(getString(R.string.p2p_general_sticker_duration_10s));
                } else if (durationValue.equals("15")) {// 15s
                    mDuration.setSummary(getString(R.string.p2p_general_sticker_duration_15s));
                } else if (durationValue.equals("30")) {// 30s
                    mDuration.setSummary(getString(R.string.p2p_general_sticker_duration_30s));
                } else if (durationValue.equals("60")) {// 1min
                    mDuration.setSummary(getString(R.string.p2p_general_sticker_duration_1min));
                } else if (durationValue.equals("-1")) {// Always
                    mDuration.setSummary(getString(R.string.p2p_general_sticker_duration_always));
                } else {// default 5s
                    String mSummary = getString(R.string.p2p_general_sticker_duration_5s);
                    mDuration.setSummary(String.format(mSummary,
                            durationValue));
                }
                mDuration.setOnPreferenceChangeListener(this);
                boolean durationEnabled = false;
                // The duration can only be edited when QPair is on and the ticker is enabled. Both
                // must be true.
                if (Properties.isQPairOn(mContext) && isOnAppStatus) {
                    durationEnabled = true;
                }
                mDuration.setEnabled(durationEnabled);
            }

            if (mSwitch != null) {
                // The base onCreate already made this fragment the switch's listener. If
                // setChecked changes the state, onCheckedChanged fires, writes the same value back
                // and updates mDuration.
                mSwitch.setChecked(isOnAppStatus);
                mSwitch.setOnCheckedChangeListener(this);
            }
            // A second local-property listener, separate from the base one. onDestroy unregisters
            // it.
            Properties.fromLocal(mContext).registerOnSharedPreferenceChangeListener(mSetPrefEnable);
        }

        SharedPreferences.OnSharedPreferenceChangeListener mSetPrefEnable = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (key.equals("is_on")) {
                    boolean enable = true;
                    // The duration is disabled if any one of these holds: QPair is off, there is
                    // no switch, or the switch is unchecked.
                    if (!Properties.isQPairOn(mContext) || mSwitch == null || !mSwitch.isChecked()) {
                        enable = false;
                    }
                    if (mDuration != null) {
                        mDuration.setEnabled(enable);
                    }
                }
            }
        };

        @Override
        public void onDestroy() {
            Properties.fromLocal(mContext).unregisterOnSharedPreferenceChangeListener(mSetPrefEnable);
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();

            if (preference instanceof ListPreference) {
                String times = String.valueOf(newValue);
                if (key.equals("ticker/duration")) {
                    // times must be one of the list's entry values. Its index selects the paired
                    // display label for the summary.
                    int idx = mDuration.findIndexOfValue(times);
                    mDuration.setSummary(mDuration.getEntries()[idx]);
                    // Sets the chosen value on the list preference, and returning true accepts the
                    // change.
                    mDuration.setValue(times);
                }
            }

            return true;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle is committed to "client_pref" before the duration's enabled state is
            // updated.
            updateLocalClientSwitchPreference("ticker/enabled", isChecked);

            if (mDuration != null) {
                mDuration.setEnabled(Properties.isQPairOn(mContext) && isChecked);
            }
        }
    }
}
