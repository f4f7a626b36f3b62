/*
 * Base for settings screens that show an on/off Switch in the toolbar and keep their preferences
 * in the "client_pref" store. onCreate inflates the switch, routes its toggles to the subclass's
 * onCheckedChanged, enables it only while QPair is on, and listens to the local properties so the
 * enabled state follows the "is_on" key. onDestroy removes that listener. onActivityCreated
 * installs the activity's toolbar and docks the switch at its end. Subclasses supply both change
 * callbacks and can read and write booleans through the client_pref helpers.
 */
package com.lge.p2p.ui.general;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lge.p2p.R;
import com.lge.p2p.properties.Properties;

public abstract class CommonSettingsPreferenceFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {
    protected Context mContext;
    protected Switch mSwitch;

    /**
     * The listener is held in a field so the same instance can be registered in onCreate and
     * unregistered in onDestroy.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences p, String key) {
            // Only the "is_on" key matters. Any other key changing in the local properties is
            // ignored.
            if (key.equals("is_on")) {
                boolean isQPairOn = Properties.isQPairOn(mContext);
                if (mSwitch != null) {
                    mSwitch.setEnabled(isQPairOn);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is cached as the context used by the listener and by subclasses.
        mContext = getActivity();

        // The switch is inflated with no parent. Its layout params are supplied later, when it is
        // set as the action bar's custom view.
        mSwitch = (Switch) getActivity().getLayoutInflater().inflate(
                R.layout.p2p_pref_actionbar_switch_custom_view, null);

        // The preferences that subclasses load from XML then read and write "client_pref", the
        // same file the helper methods below use.
        getPreferenceManager().setSharedPreferencesName("client_pref");

        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(this);
            // Setting a click listener makes the switch clickable. The toggle itself is still
            // handled through onCheckedChanged.
            mSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mSwitch.setEnabled(Properties.isQPairOn(mContext));
        }

        // This registration must be paired with the unregister in onDestroy, using this same
        // listener instance.
        Properties.fromLocal(getActivity()).registerOnSharedPreferenceChangeListener(
                mPrefChangeListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v = getView();
        View rawListView = v.findViewById(android.R.id.list);
        if (rawListView != null) {
            // Clears the default padding around the preference list.
            rawListView.setPadding(0, 0, 0, 0);
        }

        // The activity must be an AppCompatActivity whose layout holds a view with id tool_bar, or
        // the casts here fail.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.tool_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Custom view, title and up arrow are all shown, so the switch appears next to the
            // title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.END);
            actionBar.setCustomView(mSwitch, params);
        }
    }

    @Override
    public void onDestroy() {
        Properties.fromLocal(getActivity()).unregisterOnSharedPreferenceChangeListener(
                mPrefChangeListener);
        super.onDestroy();
    }

    /**
     * Writes one boolean to "client_pref". commit writes synchronously and returns whether the
     * write succeeded.
     */
    public boolean updateLocalClientSwitchPreference(String key, boolean value) {
        final String CLIENT_PREF = "client_pref";

        final Activity activity = getActivity();

        SharedPreferences sharedPref = activity.getSharedPreferences(CLIENT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit().putBoolean(key, value);

        return edit.commit();
    }

    protected boolean getLocalClientSwitchPreference(String key) {
        final String CLIENT_PREF = "client_pref";

        final Activity activity = getActivity();

        SharedPreferences sharedPref = activity.getSharedPreferences(CLIENT_PREF, Context.MODE_PRIVATE);
        // A key that was never written reads as false.
        return sharedPref.getBoolean(key, false);
    }

    @Override
    public abstract boolean onPreferenceChange(Preference preference, Object newValue);

    @Override
    public abstract void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
}
