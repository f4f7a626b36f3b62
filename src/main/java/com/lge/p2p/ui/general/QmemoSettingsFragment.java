/*
 * Settings screen for Qmemo transfer. It is a standalone preference fragment, not built on the
 * common base, that toggles "qmemo/enabled" from a switch in its own toolbar. On API level 23 and
 * above it finishes the activity when Properties.getRevokePermission is true. It hides the
 * activity's toolbar in favour of one in its own layout, titles the screen and its description
 * with the Qmemo app name from Utils, loads the switch state from Properties.fromLocalClient, and
 * commits every toggle to "client_pref". The switch's enabled state follows the "is_on" local
 * property.
 */
package com.lge.p2p.ui.general;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.p2p.R;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Utils;

public class QmemoSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {
    private static final String P2P_QMEMO = "qmemo/enabled";

    private View mView;

    private String mQMemoAppName;
    private Switch mSwitch;

    /**
     * Kept in a field so the same instance is registered in onCreate. Only "is_on" changes update
     * the switch.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences p, String key) {
            if (key.equals("is_on")) {
                boolean isQPairOn = Properties.isQPairOn(getActivity());
                if (mSwitch != null) {
                    mSwitch.setEnabled(isQPairOn);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value above 22 means API 23 and later.
        if (Build.VERSION.SDK_INT > 22) {
            if (Properties.getRevokePermission(getContext())) {
                // finish only schedules the activity's teardown. The rest of onCreate still runs.
                getActivity().finish();
            }
        }
        mSwitch = (Switch) getActivity().getLayoutInflater().inflate(
                R.layout.p2p_pref_actionbar_switch_custom_view, null);
        getPreferenceManager().setSharedPreferencesName("client_pref");

        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(this);
            // The empty click listener makes the switch clickable. Toggles are handled in
            // onCheckedChanged.
            mSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mSwitch.setEnabled(Properties.isQPairOn(getActivity()));
        }

        Properties.fromLocal(getActivity()).registerOnSharedPreferenceChangeListener(
                mPrefChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A custom layout replaces the default preference list. It must contain tool_bar and
        // p2p_qmemo_setting_desc, which later steps look up.
        mView = inflater.inflate(R.layout.p2p_settings_qmemo, container, false);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's toolbar is hidden so that only the fragment's own toolbar is shown as the
        // action bar.
        Toolbar activityToolbar = (Toolbar) getActivity().findViewById(R.id.tool_bar);
        if (activityToolbar != null) {
            activityToolbar.setVisibility(View.GONE);
        }
        // getView returns mView here because onCreateView has already run.
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.tool_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.END);
            actionBar.setCustomView(mSwitch, params);
        }

        // The app name must be fetched before the title and the description text use it.
        mQMemoAppName = Utils.getQmemoAppName(getActivity());
        if (actionBar != null) {
            // The title resource is a format pattern filled with the Qmemo app name.
            String mTitle = String.format(getString(R.string.p2p_qmemo_transfer_SHORT),
                    mQMemoAppName);
            actionBar.setTitle(mTitle);
        }

        SharedPreferences defaultPref = Properties.fromLocalClient(getActivity());
        setupQmemoSetting(defaultPref);
    }

    private void setupQmemoSetting(SharedPreferences defaultPref) {
        TextView tv = (TextView) mView.findViewById(R.id.p2p_qmemo_setting_desc);
        String title = getString(R.string.p2p_general_setting_qmemo_trans_desc);
        tv.setText(String.format(title, mQMemoAppName));

        boolean isOnQmemo = defaultPref.getBoolean(P2P_QMEMO, false);
        if (mSwitch != null) {
            // The listener is attached before setChecked. If the loaded value changes the switch,
            // onCheckedChanged runs and commits that value.
            mSwitch.setOnCheckedChangeListener(this);
            mSwitch.setChecked(isOnQmemo);
        }
    }

    @Override
    public boolean onPreferenceChange(android.preference.Preference preference,
                                      Object newValue) {
        // Every preference change is accepted with no further handling.
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton switchBtn, boolean isChecked) {
        final String CLIENT_PREF = "client_pref";
        final Activity activity = getActivity();

        SharedPreferences sharedPref = activity.getSharedPreferences(CLIENT_PREF,
                Context.MODE_PRIVATE);
        // The value is written to "client_pref" under "qmemo/enabled". commit writes
        // synchronously, and its result is not checked.
        SharedPreferences.Editor edit = sharedPref.edit().putBoolean(
                P2P_QMEMO, isChecked);
        edit.commit();
    }
}
