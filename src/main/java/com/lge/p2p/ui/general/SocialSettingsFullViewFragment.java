/*
 * Shows the social notification settings screen. The outer fragment inflates a layout with a
 * description text. The nested preference fragment builds one checkbox for each social app that
 * SocialSettingsPackages reports as available, under a master switch inherited from
 * CommonSettingsPreferenceFragment. The switch value is kept under sns_notification/enabled, and
 * the "setting" category is enabled only while QPair is on and the switch is checked. A listener
 * on the local properties re-checks that rule when is_on changes; onDestroy removes it and clears
 * the stored switch value if no app checkbox is checked.
 */
package com.lge.p2p.ui.general;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.p2p.R;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.Utils;
import com.lge.qpair.SocialSettingsPackages;

/**
 * This is the fragment which gives social setting information
 */
public class SocialSettingsFullViewFragment extends Fragment {

    /**
     * True from API 24 on. Below that level only the outer fragment keeps its instance across
     * configuration changes, and at or above it only the nested SocialSettingsFragment does, so on
     * any device exactly one of the two is retained.
     */
    private static final boolean SUPPORTS_NESTED_RETAIN_FRAGMENTS = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(!SUPPORTS_NESTED_RETAIN_FRAGMENTS);

        // On API 23 and later the host activity is closed when Properties reports the
        // revoke-permission flag as set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Properties.getRevokePermission(getContext())) {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logging.d("onCreateView() : savedInstanceState is NULL : " + (savedInstanceState == null));
        // The layout is inflated on every call; savedInstanceState only changes the log line
        // above.
        View mContentView = inflater.inflate(R.layout.p2p_social_settings_layout, container, false);
        TextView setting_desc = (TextView) mContentView.findViewById(R.id.social_setting_desc);
        setting_desc.setText(R.string.p2p_general_setting_sns_desc);
        return mContentView;
    }


    public static class SocialSettingsFragment extends CommonSettingsPreferenceFragment {

        /**
         * Key of the master switch value. setupSocialSwtich reads it from the local client
         * preferences and updateLocalClientSwitchPreference writes it.
         */
        private static final String SOCIAL_SWITCH_KEY = "sns_notification/enabled";
        /**
         * Host activity, captured in onCreate and used for resources, property lookups and
         * building checkbox preferences.
         */
        private Context mContext;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(SUPPORTS_NESTED_RETAIN_FRAGMENTS);
            mContext = getActivity();
            // The XML has to define a PreferenceCategory with key "setting", because
            // addCheckBoxPreference adds every app checkbox into it.
            addPreferencesFromResource(R.xml.p2p_social_noti_preference);
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The host has to be an AppCompatActivity or this cast throws. The activity title is
            // set as well, so it also changes when there is no support action bar.
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.p2p_sns_noti_settings_SHORT);
            }
            getActivity().setTitle(getString(R.string.p2p_sns_noti_settings_SHORT));
            // Runs after the preferences were inflated in onCreate, because it adds the app
            // checkboxes to the "setting" category and wires up the switch.
            setupSocialSwtich(Properties.fromLocalClient(getActivity()));

            final ListView lvm = (ListView) getView().findViewById(android.R.id.list);
            // Landscape and portrait use different divider drawables, chosen once here from the
            // current orientation.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lvm.setDivider(getResources().getDrawable(R.drawable.list_land_divider));
            } else {
                lvm.setDivider(getResources().getDrawable(R.drawable.list_divider));
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                Utils.setListEdageEffectColor(mContext, lvm, getResources().getColor(R.color.color_accent));
            }
        }

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            // Returning false stops the framework from storing newValue itself. setChecked updates
            // the checkbox and, as CheckBoxPreference does, persists the boolean under its key.
            if (preference instanceof CheckBoxPreference) {
                ((CheckBoxPreference) preference).setChecked((boolean) newValue);
            }
            return false;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The stored value is read before updateLocalClientSwitchPreference below overwrites
            // it. Because of that order, the guide opens only on an off-to-on change and not when
            // the switch was already on.
            if (!getLocalClientSwitchPreference(SOCIAL_SWITCH_KEY) && isChecked) {
                showSnsGuide();
            }
            updateLocalClientSwitchPreference(SOCIAL_SWITCH_KEY, isChecked);

            PreferenceCategory mSettingCategory = (PreferenceCategory) getPreferenceScreen()
                    .findPreference("setting");
            if (mSettingCategory != null) {
                // Same rule as in setupSocialSwtich: the app list is usable only while QPair is on
                // and the switch is checked.
                mSettingCategory.setEnabled(Properties.isQPairOn(mContext) && isChecked);
            }
        }

        private void setupSocialSwtich(final SharedPreferences social_setting_pr) {

            // sKey, sNameId and the array from getSnsList are indexed in parallel, and entry i
            // gets a checkbox titled from sNameId[i] only when getSnsList marks it true. For
            // example, flags {true, false, true} add two checkboxes, for indexes 0 and 2.
            for (int i = 0; i < SocialSettingsPackages.sKey.length; i++) {
                if (SocialSettingsPackages.getSnsList(mContext)[i]) {
                    addCheckBoxPreference(getActivity().getString(SocialSettingsPackages.sNameId[i]),
                            SocialSettingsPackages.getKey(i));
                }
            }

            final boolean mIsOnSocial = social_setting_pr.getBoolean(SOCIAL_SWITCH_KEY, false);
            // The listener is attached before setChecked. If the stored value differs from the
            // switch's current state, onCheckedChanged runs and writes that same value back.
            if (mSwitch != null) {
                mSwitch.setOnCheckedChangeListener(this);
                mSwitch.setChecked(mIsOnSocial);
            }

            PreferenceCategory mSettingCategory = (PreferenceCategory) getPreferenceScreen()
                    .findPreference("setting");
            if (mSettingCategory != null) {
                mSettingCategory.setEnabled(Properties.isQPairOn(mContext) && mIsOnSocial);
            }
            // Registered on the local properties rather than the local client ones, so that
            // changes to is_on reach mSetPrefEnable; onDestroy unregisters it.
            Properties.fromLocal(mContext).registerOnSharedPreferenceChangeListener(mSetPrefEnable);
        }

        /**
         * When QPair's is_on value changes, the category's enabled state is recomputed from it
         * together with the current switch state. Other keys are ignored.
         */
        OnSharedPreferenceChangeListener mSetPrefEnable = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                if (key.equals("is_on")) {

                    final boolean IsOn = (Properties.isQPairOn(mContext) && mSwitch != null && mSwitch.isChecked());
                    final PreferenceCategory mSettingCategory = (PreferenceCategory) getPreferenceScreen()
                            .findPreference("setting");
                    if (mSettingCategory != null) {
                        mSettingCategory.setEnabled(IsOn);
                    }

                }
            }
        };

        /**
         * Returns true at the first app checkbox found checked. Keys whose checkbox was never
         * added give null from findPreference and are skipped, so a screen with no app checkboxes
         * yields false.
         */
        private boolean isAnySnsChecked() {
            boolean isAnySnsChecked = false;
            for (int i = 0; i < SocialSettingsPackages.sKey.length; i++) {
                CheckBoxPreference mCheckboxButton = (CheckBoxPreference) findPreference(
                        SocialSettingsPackages.getKey(i));
                if (mCheckboxButton != null && mCheckboxButton.isChecked()) {
                    isAnySnsChecked = true;
                    break;
                }
            }
            return isAnySnsChecked;
        }

        @Override
        public void onDestroy() {
            Logging.d("onDestroy()");
            super.onDestroy();
            Properties.fromLocal(mContext).unregisterOnSharedPreferenceChangeListener(mSetPrefEnable);

            // if no sns is checked, turn off the social switch automatically
            if (!isAnySnsChecked()) {
                // Only the stored switch value is cleared here; the switch widget itself is not
                // touched.
                updateLocalClientSwitchPreference(SOCIAL_SWITCH_KEY, false);
                PreferenceCategory mSettingCategory = (PreferenceCategory) getPreferenceScreen()
                        .findPreference("setting");
                if (mSettingCategory != null) {
                    mSettingCategory.setEnabled(false);
                }
            }
        }

        /**
         * Adds one app checkbox to the "setting" category, using the custom row and checkbox
         * layouts and a default of false. This fragment is set as its change listener, so clicks
         * go through onPreferenceChange.
         */
        void addCheckBoxPreference(final String title, final String key) {
            PreferenceCategory SettingCategory = (PreferenceCategory) getPreferenceScreen()
                    .findPreference("setting");
            CheckBoxPreference mCheckboxBoxPreference = new CheckBoxPreference(mContext);
            mCheckboxBoxPreference.setLayoutResource(R.layout.p2p_preference_setting_list);
            mCheckboxBoxPreference.setWidgetLayoutResource(R.layout.p2p_preference_widget_checkbox);
            mCheckboxBoxPreference.setTitle(title);
            mCheckboxBoxPreference.setKey(key);
            mCheckboxBoxPreference.setDefaultValue(false);
            mCheckboxBoxPreference.setOnPreferenceChangeListener(this);
            SettingCategory.addPreference(mCheckboxBoxPreference);
        }

        private void showSnsGuide() {
            // With isFromMainMenu set to false, the OK button in SocialSettingsGuide only closes
            // the guide.
            Intent intent = new Intent(getActivity(), SocialSettingsGuide.class);
            intent.putExtra("isFromMainMenu", false);
            try {
                getActivity().startActivity(intent);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
