/*
 * Runs the main settings screen for pairing this device with a peer: it picks a tablet or phone
 * layout, puts a master on/off switch in the toolbar and, on tablets only, binds the per-feature
 * switches. onCreateView chooses the layout and registers the tethering receiver.
 * onActivityCreated sets up the toolbar and views and registers with EventBus. onResume registers
 * one preference listener on three stores and syncs the switches from saved values. User toggles
 * either write shared preferences or post PeerServiceEvent objects, and changes flow back through
 * the preference listener and the EventBus connection events. onDestroy undoes each registration.
 */
package com.lge.p2p.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.p2p.R;
import com.lge.p2p.connection.IConnection;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.ui.common.P2pCommonFragment;
import com.lge.p2p.ui.displaysize.DisplaySize;
import com.lge.p2p.ui.general.SocialSettingsGuide;
import com.lge.p2p.ui.utils.DialogActivity;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.Utils;

import de.greenrobot.event.EventBus;

public class P2pMainFragment extends P2pCommonFragment {

    /**
     * Cause tag for the reset dialog; the one-shot subscriber in showDialog matches it on
     * SelectFirst and starts the reset.
     */
    private static final String DIALOG_CAUSE_RESET = "dialog_cause_reset";
    /**
     * Evaluated once when the class loads; it picks the layout, decides which switches are bound
     * and guards most tablet-only branches below.
     */
    private final static boolean sIsTablet = DeviceProperties.isLgTablet();
    /**
     * Selected state means a ring is in progress; it is mirrored in the "ring/is_play" preference
     * so onResume can restore it.
     */
    private ImageButton mRingButton;

    /**
     * Lives in the action bar custom view and is found only in onActivityCreated; it stays null
     * when the activity has no support action bar.
     */
    private Switch mP2pSwitch;
    /**
     * These feature switches are bound only by initTabletLayout, so on phones they stay null;
     * every use below sits behind an sIsTablet check or inside a listener that is registered only
     * on tablets.
     */
    private Switch mSnsNotificationSwitch;
    private Switch mQMemoSwitch;
    private Switch mCallNotificationSwitch;
    private Switch mWifiHotspotSwitch;
    private Switch mMsgNotificationSwitch;

    private Switch mStickerSwitch;

    /**
     * Static, so it is shared by every instance of this fragment; each init*Layout call reassigns
     * it to the view of the layout in use.
     */
    private static ImageView sMainStatusImage;
    private TextView mConnectionStatusDesc;
    private TextView mWarningDescription;
    /**
     * Local client preference store, assigned first in initLayout because the message, call and
     * sticker listeners and onResume read it.
     */
    private SharedPreferences mLocalProperties;
    /**
     * Cached switch values loaded in onResume; the call and message listeners compare an incoming
     * checked value against them.
     */
    private boolean mCallNotification;
    private boolean mSnsNotification;
    private boolean mQMemo;
    private boolean mMsgNotification;
    /**
     * Kept only so onStop can close an open menu.
     */
    private Menu mOptionMenu;

    private boolean mAlwaysConnected;

    /**
     * Static and reused: a second call replaces the text of the existing toast instead of creating
     * another one.
     */
    private static Toast sOnToast = null;

    /**
     * Row tags read back by mSettingsClickListener; the last four are also passed as
     * "setting_type" to the general settings screen.
     */
    private static final int LIST_CALL_NOTIFICATION = 0;
    private static final int LIST_MSG_NOTIFICATION = 1;
    public static final int LIST_SNS_NOTIFICATION = 2;
    private static final int LIST_QMEMO = 3;
    private static final int LIST_HOTSPOT = 4;
    private static final int LIST_STICKER = 5;

    private HotspotButtonReceiver mHotspotButtonReceiver;

    /**
     * A started ring is marked finished by the handler after 60 000 ms unless a Dismiss event
     * cancels it first.
     */
    private static final int DURATION_TIME = 60 * 1000;
    /**
     * After a ring starts, the ring button stays unclickable for 1000 ms.
     */
    private static final int BLOCKING_TIME = 1000;

    /**
     * Message codes for the handler field: one ends a ring, one makes the button clickable again.
     */
    private static final int HANDLER_FINISH_RING = 124;
    private static final int HANDLER_BLOCK_RING = 125;

    private static final String DIALOG_CAUSE_RINGING = "dialog_cause_ringing";
    /**
     * Static lock shared by all instances; the ring click handler holds it while it reads and
     * flips the selected state.
     */
    private static final Object SENDING = new Object();

    /**
     * Values for the ring button's selected state and for "ring/is_play".
     */
    private static final boolean PLAY_RING = true;
    private static final boolean STOP_RING = false;

    private String mAppName = null;

    private boolean mShowSticker = false;

    /**
     * Element codes accepted by mlt; any other value sends nothing.
     */
    private final int MLT_SNS = 1;
    private final int MLT_QMEMO = 2;
    private final int MLT_HOTSPOT = 3;
    private final int MLT_STICKER = 4;

    /**
     * Request code used only when the guide is started for a result; onActivityResult matches it.
     */
    private int REQUEST_CALL_HELP_POPUP = 1100;

    /**
     * Sends a usage log broadcast for the given feature switch.
     */
    private void mlt(int element, final boolean onOff){
        Intent i = new Intent("com.lge.mlt.service.intent.action.APPEND_USER_LOG");
        i.putExtra("pkg_name", "com.lge.p2p");
        i.putExtra("app_name", "QPair");

        // Each known element sets "extend_integer" to 1 for on or 0 for off, adds its own
        // "feature_name" and broadcasts; for example mlt(MLT_QMEMO, false) sends feature
        // "QPair_Qmemo" with 0.
        switch (element) {
            case MLT_SNS:
                if (onOff) {
                    Logging.i("MLT - SNS On");
                    i.putExtra("extend_integer", 1);
                }
                else {
                    Logging.i("MLT - SNS Off");
                    i.putExtra("extend_integer", 0);

                }
                i.putExtra("feature_name", "QPair_SNS");
                mContext.sendBroadcast(i);
                break;

            case MLT_QMEMO:
                if (onOff) {
                    Logging.i("MLT - QMemo On");
                    i.putExtra("extend_integer", 1);
                }
                else {
                    Logging.i("MLT - QMemo Off");
                    i.putExtra("extend_integer", 0);

                }
                i.putExtra("feature_name", "QPair_Qmemo");
                mContext.sendBroadcast(i);
                break;

            case MLT_HOTSPOT:
                if (onOff) {
                    Logging.i("MLT - Hotspot On");
                    i.putExtra("extend_integer", 1);
                }
                else {
                    Logging.i("MLT - Hotspot Off");
                    i.putExtra("extend_integer", 0);

                }
                i.putExtra("feature_name", "QPair_Internet");
                mContext.sendBroadcast(i);
                break;

            case MLT_STICKER:
                if (onOff) {
                    Logging.i("MLT - Sticker On");
                    i.putExtra("extend_integer", 1);
                }
                else {
                    Logging.i("MLT - Sticker Off");
                    i.putExtra("extend_integer", 0);
                }
                i.putExtra("feature_name", "QPair_RecentApp");
                mContext.sendBroadcast(i);
                break;

            default:
                break;
        }
    }

    private Intent callSettingFragment(int fragmentCode) {
        // Opens the general settings action with "setting_type" set to the row code, so one screen
        // serves the SNS, memo, hotspot and sticker rows.
        Intent intent = new Intent(
                "com.lge.p2p.action_view_general_settings");
        intent.putExtra("setting_type", fragmentCode);

        return intent;
    }

    public boolean isMain() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts from the tablet layout and switches to the phone layout when the device is not a
        // tablet.
        int layoutViewId = R.layout.p2p_main_mode_tablet_layout;

        if (!sIsTablet) {
            layoutViewId = R.layout.p2p_main_mode_layout;
        }

        setChildView(layoutViewId);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole view
        // lifetime.
        setHotspotButtonReceiver();

        // Without this call onCreateOptionsMenu is never invoked for the fragment.
        setHasOptionsMenu(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When the display size is unsupported, all setup is skipped: no toolbar, no view binding
        // and no EventBus registration. onResume makes the same check so that it never touches the
        // unbound views.
        if (!DisplaySize.isSupported(getContext())) {
            super.onActivityCreated(savedInstanceState);
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        /* customize custom_view */
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The app label is kept in mAppName and later formatted into the title, the status
            // text, the guide menu item and the toast.
            mAppName = getString(getApplicationContext().getApplicationInfo().labelRes);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            RelativeLayout actionBarCustomView = (RelativeLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.p2p_main_mode_custom_view, null);

            // Set CUSTOM TEXT
            TextView textView = (TextView) actionBarCustomView.findViewById(R.id.p2p_app_title_text);
            textView.setText(mAppName);

            // Set p2p switch
            mP2pSwitch = (Switch) actionBarCustomView.findViewById(R.id.switch1);

            actionBar.setCustomView(actionBarCustomView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));
        }
       // On the carrier-specific tablet, with the feature on and a softphone app installed, the
       // softphone status is first refreshed from its provider. The popup opens only when the
       // first guide has already been shown and the caller passed the "show_sofhphone_popup"
       // argument; with no arguments it stays false.
       if (sIsTablet && DeviceProperties.isTabletForATT(mContext)) {
         if (Properties.isQPairOn(getActivity()) && Utils.isInstalledSoftPhone(mContext)) {
          setSoftPhoneLogOnStatusFromDB();
          boolean mShowPopup = false;
          Bundle bundle = getArguments();
          if (bundle != null) {
            mShowPopup = bundle.getBoolean("show_sofhphone_popup");
          }
          if (Properties.getQpairFirstGuide(mContext) && mShowPopup) {
            Intent intent = new Intent(
              "com.lge.p2p.SHOW_SOFTPHONE_POPUP");
            mContext.startActivity(intent);
          }
        }
       }
        // Views are bound before registering with EventBus, because the connection event handlers
        // write to the status image, text and ring button right away.
        initLayout();
        hideCmdBarLayout();

        EventBus.getDefault().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Logging.i("onResume");
        super.onResume();
        // The same listener watches the local client, local and peer stores; onDestroy removes it
        // from all three.
        Properties.fromLocalClient(getActivity()).registerOnSharedPreferenceChangeListener(
                mPrefChangeListener);
        Properties.fromLocal(getActivity()).registerOnSharedPreferenceChangeListener(
                mPrefChangeListener);
        SharedPreferences localPref = Properties.fromPeer(getActivity());
        localPref.registerOnSharedPreferenceChangeListener(mPrefChangeListener);

        // With no peer values stored yet, or an unsupported display, the views keep their current
        // state and are not synced.
        if (localPref.getAll().size() == 0 || !DisplaySize.isSupported(getContext())) {
            return;
        }

        boolean mP2pOnOff = Properties.isQPairOn(getActivity());
        // Defaults when a key is missing: hotspot off, call on, message on, SNS off, memo off and
        // sticker off; the sticker flag is read from "ticker/enabled".
        mAlwaysConnected = mLocalProperties.getBoolean("hotspot_auto/enabled",
                false);
        mCallNotification = mLocalProperties.getBoolean("call/enabled",
                true);
        mMsgNotification = mLocalProperties.getBoolean(
                "message/enabled", true);
        mSnsNotification = mLocalProperties.getBoolean(
                "sns_notification/enabled", false);

        mQMemo = mLocalProperties.getBoolean(
                "qmemo/enabled", false);

        mShowSticker = mLocalProperties.getBoolean(
                "ticker/enabled", false);

        // Restores the ring-in-progress look from the committed "ring/is_play" flag.
        mRingButton.setSelected(mLocalProperties.getBoolean("ring/is_play",
                false));

        if (sIsTablet) {
            // The first resume with the feature on shows the guide once; showGuideActivity sets
            // the flag that stops it from showing again.
            if (mP2pOnOff == true && !Properties.getQpairFirstGuide(mContext)) {
                showGuideActivity(false);
            }

            changeSwitchStatus();
        } else {
            setWarningDescText();
        }
        // While the local store holds "revoke", the main switch and the dependent switches are not
        // reset from the stored on/off state.
        if (!Properties.fromLocal(getActivity()).contains("revoke")) {
            // setChecked here fires mP2pOnOffListener, but that listener acts only when the stored
            // on state differs from the checked value, so re-applying the stored value posts no
            // event.
            mP2pSwitch.setChecked(mP2pOnOff);
            changeEachStatusEnabled(mP2pOnOff);
        }

        changeConnectionStatusView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The guide returns here only when it was started for a result, which happens on the
        // softphone path in showGuideActivity; on RESULT_OK the softphone popup opens if the app
        // is still installed.
        if (requestCode == REQUEST_CALL_HELP_POPUP) {
          switch (resultCode) {
            case Activity.RESULT_OK :
              if (Utils.isInstalledSoftPhone(mContext)) {
                Intent intent = new Intent(
                  "com.lge.p2p.SHOW_SOFTPHONE_POPUP");
                mContext.startActivity(intent);
              }
              break;
            default :
              break;
          }
        }
    }

    private void setWarningDescText() {
        // The warning is shown only when the device is not the carrier tablet and the local client
        // store explicitly holds false for phone hotspot support; a missing key counts as
        // supported.
        if (!DeviceProperties.isTabletForVerizon(getApplicationContext())
                && !Properties.fromLocalClient(getActivity()).getBoolean(
                        "hotspot/is_supported_by_phone", true)) {
            mWarningDescription.setVisibility(View.VISIBLE);
        } else {
            // Otherwise portrait keeps the warning's space (INVISIBLE) while landscape collapses
            // it (GONE).
            int visibility = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? View.INVISIBLE
                    : View.GONE;
            mWarningDescription.setVisibility(visibility);
        }
    }

    private void changeSwitchStatus() {
        // The hotspot and SNS switches are only ever turned on here, so a cached false leaves them
        // unchanged; the other four switches follow their cached values both ways.
        if (mAlwaysConnected == true) {
            mWifiHotspotSwitch.setChecked(true);
        }

        if (mSnsNotification == true) {
            mSnsNotificationSwitch.setChecked(true);
        }

        mQMemoSwitch.setChecked(mQMemo);
        mStickerSwitch.setChecked(mShowSticker);
        mCallNotificationSwitch.setChecked(mCallNotification);
        mMsgNotificationSwitch.setChecked(mMsgNotification);
    }

    /**
     * Chooses one of four states. Feature off: off image, text hidden, ring button invisible. On
     * but unavailable: disconnect image and the activate-bluetooth text. On and available:
     * connected or disconnected text with the peer name, depending on IConnection.isConnected. The
     * ring button is enabled only in the connected case.
     */
    private void changeConnectionStatusView() {
        Logging.i("changeConnectionStatusView");

        boolean p2pOn = Properties.isQPairOn(getActivity());
        boolean btOn = Modules.getModuleInterface(getContext(), IConnection.class).isConnected();
        String strDeviceDesc = null;
        // If no peer name is stored, the short "unknown" string is used.
        String peerModelName = Properties.getPeerName(getActivity(),
                getActivity().getString(R.string.p2p_unknown_SHORT));

        if (p2pOn) {
            if (!isConnectionAvailable()) {
                sMainStatusImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.img_main_disconnect));
                mConnectionStatusDesc.setVisibility(View.VISIBLE);
                mConnectionStatusDesc.setTextColor(getResources().getColor(
                        R.color.p2p_main_disconnect_desc));
                mConnectionStatusDesc.setText(String.format(
                        getString(R.string.p2p_activate_bluetooth), mAppName));

                setStatusOfRingButton(mContext, View.VISIBLE, false);
            } else {

                if (btOn) {
                    sMainStatusImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.img_main_on));
                    strDeviceDesc = String.format(
                            getResources().getString(R.string.p2p_connected_with),
                            peerModelName);
                    mConnectionStatusDesc.setVisibility(View.VISIBLE);
                    mConnectionStatusDesc.setTextColor(getResources().getColor(
                            R.color.p2p_main_connect_desc));
                    mConnectionStatusDesc.setText(strDeviceDesc);
                    setStatusOfRingButton(mContext, View.VISIBLE, true);
                } else {
                    sMainStatusImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.img_main_disconnect));
                    strDeviceDesc = String.format(
                            getResources().getString(R.string.p2p_disconnected_with),
                            peerModelName);
                    mConnectionStatusDesc.setVisibility(View.VISIBLE);
                    mConnectionStatusDesc.setText(strDeviceDesc);
                    mConnectionStatusDesc.setTextColor(getResources().getColor(
                            R.color.p2p_main_disconnect_desc));
                    setStatusOfRingButton(mContext, View.VISIBLE, false);
                }
            }
        } else {
            sMainStatusImage.setImageDrawable(getResources()
                    .getDrawable(R.drawable.img_main_off));
            mConnectionStatusDesc.setVisibility(View.INVISIBLE);
            setStatusOfRingButton(mContext, View.INVISIBLE, false);
        }
    }

    /**
     * Reads the last sticky AvailabilityChanged event; if none was ever posted, the connection
     * counts as unavailable.
     */
    private boolean isConnectionAvailable() {
        EventBus eventBus = EventBus.getDefault();
        ConnectionEvent.AvailabilityChanged event = (ConnectionEvent.AvailabilityChanged) eventBus
                .getStickyEvent(ConnectionEvent.AvailabilityChanged.class);
        return event != null && event.available;
    }

    private CompoundButton.OnCheckedChangeListener mSnsNotificationOnOffListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {

            // The usage log is sent before the permission check, so it is sent even when the
            // toggle is then ignored.
            mlt(MLT_SNS, isChecked);

            // While the permission request activity is in front, the toggle is ignored and nothing
            // is stored.
            if(Utils.isForeground(mContext, "RequestPermissionActivity"))
            {
                return;
            }
            Logging.i("mSnsNotificationOnOffListener");
            // The switch already holds this state, so this call does not fire the listener again.
            buttonView.setChecked(isChecked);

            Logging.i("set mSnsNotificationOnOffListener preference: "
                    + isChecked);

            // With the feature off, the switch moves but the stored value stays; onResume later
            // puts the switch back.
            if (Properties.isQPairOn(getActivity())) {
                SharedPreferences sharedPref = getActivity()
                        .getSharedPreferences("client_pref", Context.MODE_PRIVATE);

                // The previous value is read before the write so that the guide opens only on an
                // off-to-on change. For example, stored false and switch turned on: true is
                // written and SocialSettingsGuide starts with "isFromMainMenu".
                boolean sns_notification_before = sharedPref.getBoolean("sns_notification/enabled", false);

                SharedPreferences.Editor edit = sharedPref.edit().putBoolean(
                        "sns_notification/enabled",
                        mSnsNotificationSwitch.isChecked());
                edit.apply();

                if(sns_notification_before != true && mSnsNotificationSwitch.isChecked() == true){
                    //setting notification_settings (popup)
                    final Intent intent = new Intent(getActivity(), SocialSettingsGuide.class);
                    intent.putExtra("isFromMainMenu", true);
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mQMemoOnOffListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {

            mlt(MLT_QMEMO, isChecked);

            if(Utils.isForeground(mContext, "RequestPermissionActivity"))
            {
                return;
            }
            Logging.i("mQMemoOnOffListener");
            buttonView.setChecked(isChecked);

            Logging.i("set mQMemoOnOffListener preference: " + isChecked);

            // Like the SNS switch, the memo switch stores "qmemo/enabled" only while the feature
            // is on.
            if (Properties.isQPairOn(getActivity())) {
                SharedPreferences sharedPref = Properties.fromLocalClient(getActivity());
                SharedPreferences.Editor edit = sharedPref.edit().putBoolean(
                        "qmemo/enabled",
                        mQMemoSwitch.isChecked());
                edit.apply();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mWifiHotspotOnOffListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {

            mlt(MLT_HOTSPOT, isChecked);

            Logging.i("mWifiHotspotOnOffListener");
            if(Utils.isForeground(mContext, "RequestPermissionActivity"))
            {
                return;
            }
            buttonView.setChecked(isChecked);

            Logging.i("set Hotspot preference: " + isChecked);

            if(Properties.isQPairOn(getActivity())){
                // Turning the hotspot on does nothing if auto hotspot is already stored as on.
                // Otherwise the peer client store decides: an explicit false asks the tethering
                // service to report no support, and true or a missing key asks it to start the
                // remote hotspot. Turning it off always sends the auto-off action.
                if (mWifiHotspotSwitch.isChecked()) {
                    if(!Properties.fromLocalClient(getActivity()).getBoolean("hotspot_auto/enabled", false)){

                        if(!Properties.fromPeerClient(getActivity()).getBoolean("hotspot/is_supported_by_phone", true)){
                            callTetheringService("com.lge.p2pclients.tethering.send_not_support_tethering");
                        }
                        else{
                            callTetheringService("com.lge.p2pclients.tethering.start_show_remote_hotspot_action");
                        }
                        }
                } else {
                    callTetheringService("com.lge.p2pclients.tethering.off_auto_tethering_action");
                }
            }
        }
    };

    /**
     * The checked-change listeners do the work; these click handlers are empty.
     */
    private View.OnClickListener mSnsNotificationOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

        }
    };

    private View.OnClickListener mQMemoOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

        }
    };

    private View.OnClickListener mWifiHotspotOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Logging.i("mWifiHotspotOnClickListener");
        }
    };

    private CompoundButton.OnCheckedChangeListener mP2pOnOffListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // The listener acts only when the permission activity is not in front, the fragment is
            // attached and the requested state differs from the stored one. This is what lets
            // onResume and the preference listener call setChecked without posting events.
            if(!Utils.isForeground(mContext, "RequestPermissionActivity") && isAdded() && (Properties.isQPairOn(getActivity()) != isChecked)) {
                if (isChecked) {
                    // Turning on before any pairing opens a two-button note with cause
                    // "com.lge.qpair.reset_later": the first button starts a reset and the second
                    // posts QPairOffByUser(false, false, true).
                    if(!Properties.getQpairIsOncePaired(mContext)){
                        showDialog(mContext, getString(R.string.p2p_note_SHORT),
                                R.string.p2p_unpaired_noti_info,
                                "com.lge.qpair.reset_later",
                                R.string.p2p_ok_SHORT, R.string.p2p_exit_SHORT,
                                DialogActivity.DIALOG_TWO_BUTTON);
                    }
                    else{
                        Logging.d("start QPair and PeerServiceR1");
                        EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUser());
                        if (sIsTablet) {
                            // Tablet feature rows are enabled or disabled at once, without waiting
                            // for the stored state to change.
                            changeEachStatusEnabled(true);
                        }
                    }
                } else {
                    Logging.d("stop PeerServiceR1");
                    EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
                    if (sIsTablet) {
                        changeEachStatusEnabled(false);
                    }
                }

                buttonView.setChecked(isChecked);
                changeConnectionStatusView();
            }
        }
    };

    private SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes that arrive while the fragment is detached are dropped; onResume re-syncs
            // the views from the stores.
            if (isAdded()) {
                Logging.i("onSharedPreferenceChanged with key: " + key);
                switch (key) {
                    // Returns early when the switch already matches, so this block cannot start
                    // another round of switch updates.
                    case "is_on":
                        boolean p2pOn = Properties.isQPairOn(mContext);
                        if(p2pOn == mP2pSwitch.isChecked()) {
                            return;
                        }
                        mP2pSwitch.setChecked(p2pOn);
                        if (sIsTablet) {
                            changeEachStatusEnabled(p2pOn);
                        }
                        changeConnectionStatusView();
                        break;
                    case "sns_notification/enabled":
                        if (sIsTablet) {
                            // Each feature key is re-read from the local client store whichever
                            // store fired. The defaults here are false, including call and
                            // message, whose onResume defaults are true.
                            boolean snsNotification = Properties.fromLocalClient(mContext).getBoolean(
                                    "sns_notification/enabled", false);
                            Logging.i("mSnsNotificationSwitch is " + snsNotification);
                            mSnsNotificationSwitch.setChecked(snsNotification);
                        }

                        break;
                    case "qmemo/enabled": {
                        if (sIsTablet) {
                            boolean qMemoOn = Properties.fromLocalClient(mContext).getBoolean(
                                    "qmemo/enabled",
                                    false);
                            Logging.i("mQMemoSwitch is on");
                            mQMemoSwitch.setChecked(qMemoOn);
                        }

                        break;
                    }
                    case "hotspot_auto/enabled": {
                        if (sIsTablet) {
                            boolean hotSpot = Properties.fromLocalClient(mContext).getBoolean(
                                    "hotspot_auto/enabled",
                                    false);
                            Logging.i("always connect is " + hotSpot);
                            mWifiHotspotSwitch.setChecked(hotSpot);
                        }
                        break;
                    }
                    case "call/enabled": {
                        if (sIsTablet) {
                            mCallNotification = Properties.fromLocalClient(mContext).getBoolean(
                                    "call/enabled",
                                    false);
                            Logging.i("mCallNotificationSwitch is " + mCallNotification);
                            mCallNotificationSwitch.setChecked(mCallNotification);
                        }
                        break;
                    }
                    case "message/enabled": {
                        if (sIsTablet) {
                            boolean value = Properties.fromLocalClient(mContext).getBoolean(
                                    "message/enabled",
                                    false);
                            Logging.i("mMsgNotificationSwitch is " + value);
                            mMsgNotificationSwitch.setChecked(value);
                        }
                        break;
                    }
                    case "softphone_log_on": {
                        // A softphone login disables the call row and forces "call/enabled" to
                        // false, and a logout enables it and writes true; that write fires this
                        // listener again with "call/enabled", which updates the switch.
                        if (sIsTablet && DeviceProperties.isTabletForATT(mContext)) {
                           boolean value = Properties.getSoftPhoneStatus(mContext);
                           mCallNotificationSwitch.setEnabled(!value);
                           findViewById(R.id.p2p_call_noti_settings_title).setEnabled(!value);
                           findViewById(R.id.p2p_call_noti_settings_sub_title).setEnabled(!value);
                           Properties.fromLocalClient(mContext)
                             .edit()
                             .putBoolean("call/enabled", !value)
                             .apply();
                        }
                        break;
                    }
                }

                // A version change refreshes the status view, which also decides whether the ring
                // button is shown based on stored version codes.
                if (key.equals("version")) {
                    Logging.i("VERSION is changed call changeConnectionStatusView");
                    changeConnectionStatusView();
                }
            }
        }
    };

    private View.OnClickListener mSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row tag set in the init methods is parsed back into a list code; a tag that
            // matches no case leaves intent null and nothing starts.
            int settingIndex = Integer.parseInt(view.getTag().toString());
            Intent intent = null;

            switch (settingIndex) {
                case LIST_CALL_NOTIFICATION:
                    // Call and message rows open their own settings actions; the other rows open
                    // the general settings screen through callSettingFragment.
                    intent = new Intent(
                            "com.lge.p2pclients.call.settings.MAIN");
                    intent.addCategory("com.lge.intent.category.P2PCALL_SETTINGS");
                    break;
                case LIST_MSG_NOTIFICATION:
                    intent = new Intent(
                            "com.lge.p2p.action_start_settings");
                    intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
                    break;
                case LIST_SNS_NOTIFICATION:
                    intent = callSettingFragment(
                            LIST_SNS_NOTIFICATION);
                    break;
                case LIST_QMEMO:
                    intent = callSettingFragment(
                            LIST_QMEMO);
                    break;
                case LIST_HOTSPOT:
                    intent = callSettingFragment
                            (LIST_HOTSPOT);
                    break;

                case LIST_STICKER:
                    intent = callSettingFragment(
                            LIST_STICKER);
                    break;
            }

            if (intent != null && (settingIndex >= 0 || settingIndex <= 5)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                P2pMainFragment.this.startActivity(intent);
            }
        }
    };

    private void initLayout() {
        // Assigned before any listener is attached, because the switch listeners write through it.
        mLocalProperties = Properties.fromLocalClient(mContext);
        mP2pSwitch.setOnCheckedChangeListener(mP2pOnOffListener);
        // The master switch reacts only through its checked-change listener; clicks do nothing.
        mP2pSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // do nothing with OnClickListener
            }
        });
        if (sIsTablet) {
            initTabletLayout();
        } else {
            initPhoneLayout();
        }
    }

    private void initTabletLayout() {
        sMainStatusImage = (ImageView) findViewById(R.id.p2p_main_connection_image);
        mConnectionStatusDesc = (TextView) findViewById(R.id.p2p_main_connection_msg);
        // The status text takes focus when the tablet layout is bound.
        mConnectionStatusDesc.requestFocus();

        mRingButton = (ImageButton) findViewById(R.id.p2p_main_connection_ringmypeer);
        mRingButton.setOnClickListener(mRingButtonListener);

        // The ring button starts disabled; changeConnectionStatusView enables it once a peer is
        // connected.
        setStatusOfRingButton(mContext, View.VISIBLE, false);
        setStatusOfStatusDesc();

        // Rows are bound in this order; each stores its switch in a field that
        // changeEachStatusEnabled and changeSwitchStatus later use.
        initCallNotificationSettings();
        initMessageNotificationSettings();
        initSnsNotificationSettings();
        initQMemoSettings();
        initHotspotSettings();
        initStickerView();
    }

    private void setStatusOfStatusDesc() {

        // mirror the left margin on the right side
        if (!DeviceProperties.isTabletForVerizon(getApplicationContext())) {
            final ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) mConnectionStatusDesc.getLayoutParams();

            params.rightMargin = params.leftMargin;
            mConnectionStatusDesc.setLayoutParams(params);
        }
    }


    private void initPhoneLayout() {
        // The phone layout binds only the status views, the ring button and the warning text; no
        // feature switches.
        sMainStatusImage = (ImageView) findViewById(R.id.p2p_phone_connection_status_image);
        mConnectionStatusDesc = (TextView) findViewById(R.id.p2p_phone_connection_status_desc);

        mRingButton = (ImageButton) findViewById(R.id.p2p_phone_connection_ringmypeer);
        mRingButton.setOnClickListener(mRingButtonListener);
        setStatusOfRingButton(mContext, View.VISIBLE, false);

        mWarningDescription = (TextView) findViewById(R.id.p2p_phone_internet_via_phone);

    }

    private void initHotspotSettings() {
        // WIFI Hotspot Settings container
        LinearLayout wifiHotspotContainer = (LinearLayout) findViewById(R.id.p2p_wifi_hotspot_container);
        wifiHotspotContainer.setTag(LIST_HOTSPOT);
        wifiHotspotContainer.setOnClickListener(mSettingsClickListener);
        mWifiHotspotSwitch = (Switch) findViewById(R.id.p2p_main_wifi_switch);
        mWifiHotspotSwitch.setOnCheckedChangeListener(mWifiHotspotOnOffListener);
        mWifiHotspotSwitch.setOnClickListener(mWifiHotspotOnClickListener);
        Logging.i("wifiHotspotContainer disable");
        // The hotspot row is wired and then hidden, so its switch is still driven by preferences
        // and the receiver but the user never sees it.
        wifiHotspotContainer.setVisibility(View.GONE);
    }

    private void initQMemoSettings() {

        LinearLayout qMemoSettingsContainer = (LinearLayout) findViewById(R.id.p2p_qmemo_settings_container);

        // hide the setting when no Q'memo app is available
        String qMemoAppName = Utils.getQmemoAppName(mContext);
        // Without a memo app name the row is hidden, but the title and summary are still formatted
        // with that null value.
        if (qMemoAppName == null) {
            qMemoSettingsContainer.setVisibility(View.GONE);
        }

        qMemoSettingsContainer.setTag(LIST_QMEMO);
        qMemoSettingsContainer.setOnClickListener(mSettingsClickListener);

        TextView qMemoTitle = (TextView) findViewById(R.id.p2p_qmemo_settings_title);
        qMemoTitle.setText(String.format(
                getString(R.string.p2p_qmemo_transfer_SHORT), qMemoAppName));

        TextView qMemoSummary = (TextView) findViewById(R.id.p2p_qmemo_settings_sub_title);
        qMemoSummary.setText(String.format(
                getString(R.string.p2p_qmemo_transfer_summary_SHORT), qMemoAppName));

        mQMemoSwitch = (Switch) findViewById(R.id.p2p_qmemo_settings_switch);
        mQMemoSwitch.setOnCheckedChangeListener(mQMemoOnOffListener);
        mQMemoSwitch.setOnClickListener(mQMemoOnClickListener);

        // isFirstUse writes its marker and "qmemo/enabled" true on its first call, so the switch
        // is checked once. That setChecked fires mQMemoOnOffListener, which logs and may store the
        // value again.
        if(isFirstUse())
        {
            mQMemoSwitch.setChecked(true);
        }
    }

    private void initSnsNotificationSettings() {
        LinearLayout snsNotificationSettingsContainer = (LinearLayout)
                findViewById(R.id.p2p_sns_noti_settings_container);
        snsNotificationSettingsContainer.setTag(LIST_SNS_NOTIFICATION);
        snsNotificationSettingsContainer.setOnClickListener(mSettingsClickListener);

        mSnsNotificationSwitch = (Switch) findViewById(R.id.p2p_sns_noti_settings_switch);
        mSnsNotificationSwitch.setOnCheckedChangeListener(mSnsNotificationOnOffListener);
        mSnsNotificationSwitch.setOnClickListener(mSnsNotificationOnClickListener);


    }

    private void initMessageNotificationSettings() {
        LinearLayout msgNotificationSettingsContainer = (LinearLayout) findViewById(R.id.p2p_msg_noti_settings_container);
        msgNotificationSettingsContainer.setTag(LIST_MSG_NOTIFICATION);
        msgNotificationSettingsContainer.setOnClickListener(mSettingsClickListener);

        ImageView msgNotificationSettingsIcon = (ImageView) findViewById(R.id.p2p_msg_noti_settings_icon);
        // The message icon is chosen by a region check.
        if (DeviceProperties.isTabletForKorea(getContext())) {
            msgNotificationSettingsIcon.setImageResource(R.drawable.ic_msg_kr);
        } else {
            msgNotificationSettingsIcon.setImageResource(R.drawable.ic_msg);
        }

        mMsgNotificationSwitch = (Switch) findViewById(R.id.p2p_msg_noti_settings_switch);
        // Clicks do nothing; the checked-change listener below stores the value.
        mMsgNotificationSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // do nothing with OnClickListener
            }
        });
        mMsgNotificationSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean checkValue) {
                        Logging.i("Message switch change listener");
                        if (Utils.isForeground(mContext, "RequestPermissionActivity")) {
                            Logging.i("Foreground is RequestPermissionActivity");
                        } else {
                            // Writes "message/enabled" whether or not the feature is on; the write
                            // reaches mPrefChangeListener, which updates the switch on tablets.
                            if (mMsgNotification != checkValue) {
                                buttonView.setChecked(checkValue);
                            }
                            mLocalProperties.edit()
                                    .putBoolean("message/enabled", checkValue)
                                    .apply();

                        }
                    }
                });
    }

    private void initCallNotificationSettings() {

        LinearLayout callNotificationSettingsContainer = (LinearLayout) findViewById(R.id.p2p_call_noti_settings_container);
        callNotificationSettingsContainer.setTag(LIST_CALL_NOTIFICATION);
        callNotificationSettingsContainer.setOnClickListener(mSettingsClickListener);

        mCallNotificationSwitch = (Switch) findViewById(R.id.p2p_call_noti_settings_switch);
        mCallNotificationSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // do nothing with OnClickListener
            }
        });
        // Works like the message listener: ignored while the permission activity is in front,
        // otherwise "call/enabled" is stored.
        mCallNotificationSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean checkValue) {
                        Logging.i("Call switch change listener");

                        if (Utils.isForeground(mContext, "RequestPermissionActivity")) {
                            Logging.i("Foreground is RequestPermissionActivity");
                        } else {
                            if (mCallNotification != checkValue) {
                                buttonView.setChecked(checkValue);
                            }

                            mLocalProperties.edit()
                                    .putBoolean("call/enabled", checkValue)
                                    .apply();

                        }
                    }
                });
                boolean value = Properties.getSoftPhoneStatus(mContext);
                // The call row is disabled and "call/enabled" forced to false when the softphone
                // is logged in on the carrier tablet, or whenever the device itself can make voice
                // calls.
                if ((DeviceProperties.isTabletForATT(mContext) && value) || hasVoiceCapability()) {
                    mCallNotificationSwitch.setEnabled(false);
                    findViewById(R.id.p2p_call_noti_settings_title).setEnabled(false);
                    findViewById(R.id.p2p_call_noti_settings_sub_title).setEnabled(false);
                    Properties.fromLocalClient(mContext)
                              .edit()
                              .putBoolean("call/enabled", false)
                              .apply();
                }
    }

    private boolean isFirstUse()
    {
        boolean mFirstUse = false;
        SharedPreferences sharedPref = Properties.fromLocalClient(getActivity());
        // A missing marker string means first use. The first call stores the marker and turns memo
        // on, and every later call returns false; because of this side effect, call it only once
        // per layout setup.
        String use = sharedPref.getString("qmemo/firstUse", null);

        if(use == null)
        {
            mFirstUse = true;
            SharedPreferences.Editor edit = sharedPref.edit()
                    .putString("qmemo/firstUse",
                            "already_used");
            edit.apply();
            sharedPref.edit().putBoolean(
                    "qmemo/enabled",
                    true).apply();
        }
        return mFirstUse;

    }


    private void initStickerView() {

        LinearLayout stickerSettingsContainer = (LinearLayout) findViewById(R.id.p2p_sticker_settings_container);
        stickerSettingsContainer.setTag(LIST_STICKER);
        stickerSettingsContainer.setOnClickListener(mSettingsClickListener);
        // The sticker row is always hidden after wiring.
        stickerSettingsContainer.setVisibility(View.GONE);

        mStickerSwitch = (Switch) findViewById(R.id.p2p_sticker_settings_switch);
        mStickerSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // do nothing with OnClickListener
            }
        });
        mStickerSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean checkValue) {

                        mlt(MLT_STICKER, checkValue);
                        Logging.i("Sticker change listener");

                        // Unlike the other listeners, this one has no permission-activity check
                        // and stores "ticker/enabled" every time.
                        if (mShowSticker != checkValue) {
                            buttonView.setChecked(checkValue);
                        }
                        mLocalProperties.edit()
                                .putBoolean("ticker/enabled", checkValue)
                                .apply();
                    }
                });
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Starts the tethering service in this package by explicit class name, passing the peer name
     * (or "unknown") and whether this side is a tablet; hotspot toggles and the receiver use it.
     */
    public void callTetheringService(final String action) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(action);
        intent.putExtra("model_name", Properties.getPeerName(getActivity(),
                getActivity().getString(R.string.p2p_unknown_SHORT)));
        intent.putExtra("IsTablet", sIsTablet);
        intent.setClassName("com.lge.p2p", "com.lge.p2pclients.tethering.P2pTetheringService");
        getApplicationContext().startService(intent);
    }

    public void setHotspotButtonReceiver() {

        mHotspotButtonReceiver = new HotspotButtonReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        // These actions are delivered to HotspotButtonReceiver; onReceive acts only on the stop
        // action.
        mIntentFilter.addAction("com.lge.p2pclients.tethering.change_hotspot_button");
        mIntentFilter.addAction("com.lge.p2pclients.tethering.result_no_sim_p2p");
        mIntentFilter.addAction("com.lge.p2pclients.tethering.show_direct_dialog");
        mIntentFilter.addAction("com.lge.p2pclients.tethering.show_direct_dialog");
        mIntentFilter.addAction("com.lge.p2pclients.tethering.stop_hotspot_action");
        registerReceiver(mHotspotButtonReceiver, mIntentFilter);
    }

    class HotspotButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Acts only on tablets. A stop with "is_recover_connect" true asks the service to turn
            // auto tethering off and unchecks the switch, which also runs
            // mWifiHotspotOnOffListener; every stop then redraws the status.
            if (sIsTablet) {
                if (intent.getAction().equals(
                        "com.lge.p2pclients.tethering.start_ok_hotspot_action")) {
                    Logging.i("ACTION_START_OK_HOTSPOT_ACTION");
                } else if (intent.getAction().equals(
                        "com.lge.p2pclients.tethering.stop_hotspot_action")) {
                    if (intent.getBooleanExtra("is_recover_connect", false)) {
                        Logging.i("auto off");
                        callTetheringService("com.lge.p2pclients.tethering.off_auto_tethering_action");
                        mWifiHotspotSwitch.setChecked(false);
                    }
                    changeConnectionStatusView();
                    Logging.i("stop button off");
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes an open options menu when the fragment is no longer visible.
        if (mOptionMenu != null) {
            mOptionMenu.close();
        }
    }

    @Override
    public void onDestroy() {
        // Each registration from onResume, onCreateView and onActivityCreated is undone here
        // before the base class is destroyed.
        Properties.fromLocalClient(getActivity())
                .unregisterOnSharedPreferenceChangeListener(mPrefChangeListener);
        Properties.fromLocal(getActivity())
                .unregisterOnSharedPreferenceChangeListener(mPrefChangeListener);
        Properties.fromPeer(getActivity())
                .unregisterOnSharedPreferenceChangeListener(mPrefChangeListener);
        unregisterReceiver(mHotspotButtonReceiver);
        EventBus.getDefault().unregister(this);
        mP2pOnOffListener = null;
        // Drops the static toast reference so a later instance creates a new toast.
        if (sOnToast != null) {
            sOnToast = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is inflated while detached; on tablets the first menu item is taken as the guide
        // entry and titled with the app name.
        if (isAdded()) {
            if (sIsTablet) {
                inflater.inflate(R.menu.p2p_main_tablet_menu, menu);

                MenuItem guideItem = menu.getItem(0);

                if (guideItem != null) {
                    guideItem.setTitle(String.format(getString(R.string.p2p_howtouse_SHORT), mAppName));
                }

            } else {
                inflater.inflate(R.menu.p2p_main_phone_menu, menu);
            }

            mOptionMenu = menu;
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    private void showGuideActivity(boolean isForceToShowManual) {
        // Marking the guide as shown first stops onResume from opening it again.
        Properties.setQpairFirstGuide(mContext);

        Intent intentGuideStartActivity = new Intent(
                "com.lge.p2p.action_view_guide");
        // Starts for a result only when the guide is not forced and the softphone is logged in on
        // the carrier tablet, so onActivityResult can follow with the softphone popup; the menu
        // entry always forces a plain start.
        if (!isForceToShowManual && DeviceProperties.isTabletForATT(mContext)
                && Properties.getSoftPhoneStatus(mContext)) {
            startActivityForResult(intentGuideStartActivity, REQUEST_CALL_HELP_POPUP);
        } else {
            startActivity(intentGuideStartActivity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.qpair_reset:
                String strResetTitle;
                int idResetDesc;
                Context context = getActivity();

                // Tablet and phone get different reset titles and messages; confirming runs
                // startReset through the dialog subscriber.
                if (DeviceProperties.isLgTablet()) {
                    strResetTitle = getString(R.string.p2p_menu_tablet_reset_SHORT);
                    idResetDesc = R.string.p2p_general_reset_dialog_desc;
                } else {
                    strResetTitle = getString(R.string.p2p_menu_phone_reset_SHORT);
                    idResetDesc = R.string.p2p_general_phone_reset_dialog_desc;
                }

                showDialog(context, strResetTitle, idResetDesc, DIALOG_CAUSE_RESET,
                        R.string.p2p_ok_SHORT, R.string.p2p_cancel_SHORT,
                        DialogActivity.DIALOG_TWO_BUTTON);
                break;

            case R.id.qpair_guide:
                showGuideActivity(true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDialog(Context context, String title, int message_id, String cause,
            int first_button_str_id,
            int second_button_str_id, int WHICH_DIALOG) {

        final EventBus eventBus = EventBus.getDefault();
        // A one-shot subscriber is registered before the dialog starts, so the answer cannot
        // arrive unheard. Whichever of the three events comes first unregisters it, and the cause
        // string decides whether anything else happens.
        eventBus.register(new Object() {

            public void onEvent(DialogActivity.SelectFirst event) {
                if (DIALOG_CAUSE_RESET.equals(event.cause)) {
                    startReset(context);
                }

                if ("com.lge.qpair.reset_later".equals(event.cause)) {
                    startReset(context);
                }

                eventBus.unregister(this);
            }

            public void onEvent(DialogActivity.SelectRinging event) {
                if (DIALOG_CAUSE_RINGING.equals(event.cause)) {
                    startRingMyPeer(event);
                }

                eventBus.unregister(this);
            }

            public void onEvent(DialogActivity.SelectSecond event) {
                if ("com.lge.qpair.reset_later".equals(event.cause)) {
                    EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser(false, false, true));
                }
                eventBus.unregister(this);
            }
        });

        try {
            // NEW_TASK is added because the context may not be an activity; a failed start is only
            // logged.
            context.startActivity(new Intent(context, DialogActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("com.lge.p2p.which_dialog", WHICH_DIALOG)
                    .putExtra("com.lge.p2p.dialog_title", title)
                    .putExtra("com.lge.p2p.dialog_message", message_id)
                    .putExtra("com.lge.p2p.dialog_cause", cause)
                    .putExtra("com.lge.p2p.dialog_first_button", first_button_str_id)
                    .putExtra("com.lge.p2p.dialog_second_button", second_button_str_id));
        } catch (RuntimeException e) {
            Logging.e(e.toString());
        }
    }

    private void startReset(Context context) {
        Logging.d("startReset");
        // The pairing feature is turned off with the reset event before the settings screen opens
        // on a cleared task.
        EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser(true));

        try {
            Intent intent = new Intent(
                    "com.lge.p2p.action_start_p2p_settings");
            intent.putExtra("call_settings", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Logging.e(e.toString());
        }
    }

    private void startRingMyPeer(DialogActivity.SelectRinging event) {
        Logging.d("startRingMyPeer");

        SharedPreferences sharedPref = Properties.fromLocalClient(mContext);
        // The dialog result is stored under "ring/checked"; when it equals "checked", later ring
        // clicks skip the dialog and ring at once.
        SharedPreferences.Editor edit = sharedPref.edit().putString(
                "ring/checked",
                event.result);
        edit.apply();

        if (mRingButton != null) {
            mRingButton.setSelected(PLAY_RING);
            setRingingStatus(PLAY_RING);
        }
        sendRingMyPeerIntent(PLAY_RING);
    }

    public void onEvent(PeerServiceEvent.QPairOffByUser event) {
        Logging.d();

        // For a reset event, the setup screen opens when the local store is empty or initial setup
        // is incomplete; otherwise the fragment finishes only if the event asks for it.
        if (event.doReset && (Properties.fromLocal(mContext).getAll().size() == 0
                || !Properties.isInitialSetupComplete(mContext))) {
            Logging.i("onEvent QPairOffByUser call setting: ");
            Intent intent = new Intent("com.lge.p2p.action_start_p2p_settings");
            intent.putExtra("call_settings", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            startActivity(intent);
        } else if (event.finishUi) {
            finish();
        }
    }

    public void onEventMainThread(ConnectionEvent.Connected event) {
        Logging.i("Connected");

        {
            // Repeats the connected and off branches of changeConnectionStatusView without the
            // availability check, and always marks any ring as stopped.
            boolean p2pOn = Properties.isQPairOn(getActivity());

            String strDeviceDesc = null;
            String peerModelName = Properties.getPeerName(getActivity(), getActivity()
                    .getString(R.string.p2p_unknown_SHORT));

            if (p2pOn) {
                sMainStatusImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.img_main_on));
                strDeviceDesc = String.format(
                        getResources().getString(R.string.p2p_connected_with),
                        peerModelName);
                mConnectionStatusDesc.setVisibility(View.VISIBLE);
                mConnectionStatusDesc.setTextColor(getResources().getColor(
                        R.color.p2p_main_connect_desc));
                mConnectionStatusDesc.setText(strDeviceDesc);

                setStatusOfRingButton(mContext, View.VISIBLE, true);
                mRingButton.setSelected(STOP_RING);
                setRingingStatus(STOP_RING);
            } else {
                sMainStatusImage.setImageDrawable(getResources()
                        .getDrawable(R.drawable.img_main_off));
                mConnectionStatusDesc.setVisibility(View.INVISIBLE);
                setStatusOfRingButton(mContext, View.INVISIBLE, false);

                mRingButton.setSelected(STOP_RING);
                setRingingStatus(STOP_RING);
            }

        }

    }

    public void onEventMainThread(ConnectionEvent.Disconnected event) {
        Logging.i("Disconnected");
        changeConnectionStatusView();
    }

    public void onEventMainThread(ConnectionEvent.AvailabilityChanged event) {
        Logging.i("AvailabilityChanged " + event.available);

        changeConnectionStatusView();
    }

    private void changeEachStatusEnabled(boolean isEnabled) {
        if (sIsTablet) {
            boolean softphoneLogOn = false;
            if (DeviceProperties.isTabletForATT(mContext)) {
                softphoneLogOn = Properties.getSoftPhoneStatus(mContext);
            }
            // The call switch also needs no softphone login and no voice capability; for example,
            // on a voice-capable tablet with the feature on, every row except call is enabled.
            boolean callswitch = isEnabled && !softphoneLogOn && !hasVoiceCapability();

            mCallNotificationSwitch.setEnabled(callswitch);
            findViewById(R.id.p2p_call_noti_settings_title).setEnabled(callswitch);
            findViewById(R.id.p2p_call_noti_settings_sub_title).setEnabled(callswitch);

            mMsgNotificationSwitch.setEnabled(isEnabled);
            findViewById(R.id.p2p_msg_noti_settings_title).setEnabled(isEnabled);
            findViewById(R.id.p2p_msg_noti_settings_sub_title).setEnabled(isEnabled);

            mWifiHotspotSwitch.setEnabled(isEnabled);
            findViewById(R.id.p2p_main_wifi_title).setEnabled(isEnabled);
            findViewById(R.id.p2p_main_wifi_sub_title).setEnabled(isEnabled);

            mSnsNotificationSwitch.setEnabled(isEnabled);
            findViewById(R.id.p2p_sns_noti_settings_title).setEnabled(isEnabled);
            findViewById(R.id.p2p_sns_noti_settings_sub_title).setEnabled(isEnabled);

            mQMemoSwitch.setEnabled(isEnabled);
            findViewById(R.id.p2p_qmemo_settings_title).setEnabled(isEnabled);
            findViewById(R.id.p2p_qmemo_settings_sub_title).setEnabled(isEnabled);

            mStickerSwitch.setEnabled(isEnabled);
            findViewById(R.id.p2p_sticker_settings_title).setEnabled(isEnabled);
            findViewById(R.id.p2p_sticker_settings_sub_title).setEnabled(isEnabled);
        }
    }

    private void showToastMsgPairDeviceTurnOn() {
        if (mContext != null) {
            int strId;
            String toastMsg;

            // A tablet asks the user to turn on the phone, and a phone asks for the tablet.
            if (sIsTablet) {
                strId = R.string.p2p_turn_on_phone_toast_VZW;
            } else {
                strId = R.string.p2p_turn_on_tablet_toast_VZW;
            }

            toastMsg = String.format(getString(strId), mAppName);

            if (sOnToast == null) {
                sOnToast = Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG);
                sOnToast.setGravity(Gravity.TOP, 0, 82);
            } else {
                sOnToast.setText(toastMsg);
            }
            sOnToast.show();
        }
    }

    private void setStatusOfRingButton(Context mContext, int visibility, boolean isEnabled) {
        // The button is shown only when both stored "version" ints are at least 10327; a missing
        // value reads as -1. For example, local 10400 and peer -1 hide it with GONE.
        int localVersionCode = Properties.fromLocal(mContext).getInt(
                "version", -1);
        int peerVersionCode = Properties.fromPeer(mContext).getInt(
                "version", -1);

        if (localVersionCode >= 10327
                && peerVersionCode >= 10327) {
            mRingButton.setVisibility(visibility);
            // Once both versions qualify, the listener is removed from the peer store, so peer
            // changes stop reaching mPrefChangeListener until the next onResume registers it
            // again.
            Properties.fromPeer(getActivity())
                    .unregisterOnSharedPreferenceChangeListener(mPrefChangeListener);
            mRingButton.setEnabled(isEnabled);
        } else {
            Logging.i("version is low :: localVersionCode :" + localVersionCode
                    + " peerVersionCode ::" + peerVersionCode);
            mRingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Created on the thread that builds the fragment; it ends a ring after DURATION_TIME and makes
     * the button clickable again after BLOCKING_TIME.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_FINISH_RING:
                    if (mRingButton != null) {
                        mRingButton.setSelected(STOP_RING);
                        setRingingStatus(STOP_RING);
                    }
                    break;
                case HANDLER_BLOCK_RING:
                    if (mRingButton != null) {
                        mRingButton.setClickable(true);
                    }
                    break;
                default:
            }
        }
    };

    private void sendRingMyPeerIntent(boolean isPlay) {
        Intent i = new Intent();
        // Starting a ring broadcasts the play action, schedules the automatic finish after 60 s
        // and blocks clicks for 1 s; stopping only broadcasts the stop action.
        if (isPlay) {
            Logging.i("Click to send a intent :: com.lge.p2p.SEND_RING_MY_PEER.play");
            i.setAction("com.lge.p2p.r.RING_MY_PEER.play");

            handler.sendEmptyMessageDelayed(HANDLER_FINISH_RING, DURATION_TIME);
            setBlockRingButton();
        } else {
            Logging.i("Click to send a intent :: com.lge.p2p.SEND_RING_MY_PEER.stop");
            i.setAction("com.lge.p2p.r.RING_MY_PEER.stop");
        }
        mContext.sendBroadcast(i);
        // The content description follows the new state so accessibility tools read dismiss while
        // ringing.
        setRingButtonContentDescription(isPlay);
    }

    private void setRingButtonContentDescription(boolean isPlay) {
        int target = sIsTablet ? R.string.p2p_ring_my_phone :
                R.string.p2p_ring_my_tablet;
        // While playing the label is "dismiss"; otherwise a tablet offers to ring the phone and a
        // phone offers to ring the tablet.
        int i = isPlay ? R.string.p2p_ring_dismiss : target;

        if (mRingButton != null) {
            mRingButton.setContentDescription(
                    getResources().getString(i));
        }
    }

    private boolean isCheckedDoNotShowMessage() {
        boolean ret = false;

        SharedPreferences sharedPref = Properties.fromLocalClient(getActivity());
        String checked = sharedPref.getString("ring/checked", null);

        // A missing value is stored as "unchecked" and returns false; only the exact string
        // "checked" returns true.
        if (checked == null) {
            SharedPreferences.Editor edit = sharedPref.edit().putString(
                    "ring/checked",
                    "unchecked");
            edit.apply();
        } else if ("checked".equals(checked)) {
            ret = true;
        }
        return ret;
    }

    private void setBlockRingButton() {
        if (mRingButton != null) {
            mRingButton.setClickable(false);
        }
        handler.sendEmptyMessageDelayed(HANDLER_BLOCK_RING, BLOCKING_TIME);
    }

    private View.OnClickListener mRingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // Holds the static lock so the read of the selected state and the flip of it happen
            // together.
            synchronized (SENDING) {
                boolean isRinging = button.isSelected();
                boolean isCheckedDoNotShowMessage = isCheckedDoNotShowMessage();

                Logging.e("onClick() :: isRinging : " + isRinging + ", isCheckedDoNotShowMessage : " + isCheckedDoNotShowMessage);

                // Without "do not show", stopping a ring happens directly but starting one goes
                // through the ringing dialog; with it, the state is toggled and the broadcast sent
                // at once.
                if (!isCheckedDoNotShowMessage) {
                    if (isRinging) {
                        button.setSelected(STOP_RING);
                        setRingingStatus(STOP_RING);
                        sendRingMyPeerIntent(STOP_RING);
                    } else {
                        showDialog(mContext, "",
                                DeviceProperties.isLgTablet() ? R.string.p2p_find_phone_by_ring
                                        : R.string.p2p_find_tablet_by_ring,
                                DIALOG_CAUSE_RINGING,
                                R.string.p2p_ok_SHORT, R.string.p2p_cancel_SHORT,
                                DialogActivity.DIALOG_RINGING);
                    }
                } else {
                    button.setSelected(!isRinging);
                    setRingingStatus(!isRinging);
                    sendRingMyPeerIntent(!isRinging);
                }

                Logging.e("after onClick() :: isRinging : " + button.isSelected());
            }
        }
    };

    public void onEventMainThread(P2pMainFragmentReceiver.Dismiss event) {
        Logging.i("P2pMainFragmentReceiver.dismiss");
        // Resets the ring state and cancels the pending auto-finish, so a later ring gets a full
        // 60 s timer.
        if (mRingButton != null) {
            mRingButton.setSelected(false);
            setRingingStatus(false);
            setRingButtonContentDescription(false);
        }
        if (handler != null) {
            handler.removeMessages(HANDLER_FINISH_RING);
        }
    }

    public void setRingingStatus(boolean is_play) {
        // commit writes synchronously, so the next onResume reads the updated flag.
        Properties.fromLocalClient(mContext)
                .edit()
                .putBoolean("ring/is_play", is_play).commit();
    }

    private void setSoftPhoneLogOnStatusFromDB() {
        int status = 0;

        // Only the "status" column of the first row is read; no provider, no cursor or no row
        // leaves status 0, and any positive value counts as logged in.
        Uri uri = Uri.parse("content://com.lge.softphone.MySubscriptionProvider/subscription");
        Cursor cursor = mContext.getContentResolver().query(
                uri,
                new String[] {
                    "status"
                },
                null, null, null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                status = cursor.getInt(0);
            }
            cursor.close();
        }
        Properties.setSoftphoneStatus(mContext, status > 0);
    }

    /**
     * Returns whether the device is capable of voice calls.
     *
     * @return device phone call ability
     */
    private boolean hasVoiceCapability() {
        Resources res = mContext.getResources();
        // Looks up the platform bool resource by name in the "android" package rather than through
        // a compiled resource id.
        boolean chk = res.getBoolean(res.getIdentifier("config_voice_capable", "bool", "android"));
        Logging.d("hasVoiceCapability = " + chk);
        return chk;
    }
}
