/*
 * Drives a two-step pairing flow. A welcome page has a start button that, after permission checks,
 * leads to a setup page, where the user starts a setup phase sequence and, on phones, may pick a
 * Bluetooth peer from a list. mCurrentStep records which page is up; it is saved across
 * recreation, restored in onCreateView and applied by initLayout. Tapping start calls
 * startSetupPhase, which registers the fragment on the EventBus, arms a 90 second timeout and
 * starts or resumes a PhaseDriver; progress then arrives as SetupPhase, Bluetooth, handshake and
 * connection events. A failure, a disconnect or the timeout opens one non-cancelable retry dialog,
 * while SETUP_END records completion and opens the main screen.
 */
package com.lge.p2p.ui.settings;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.p2p.R;
import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.connection.handshake.HandshakeEvent;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.setup.PhaseDriver;
import com.lge.p2p.setup.SetupPhase;
import com.lge.p2p.setup.SetupSequence;
import com.lge.p2p.ui.common.P2pCommonFragment;
import com.lge.p2p.ui.displaysize.DisplaySize;
import com.lge.p2p.ui.utils.P2pDrawingPermission;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * The fragment is its own scroll and item-click listener for the device list built in
 * initListLayout; only item clicks do anything.
 */
public class P2pSetupFlowFragment extends P2pCommonFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private BluetoothDeviceAdapter mAdapter;
    /**
     * Step values held in mCurrentStep: 0 means the welcome page is showing, 1 means the setup
     * page or device list is showing.
     */
    private static final int FIRST_STEP_START_INSTALLING = 0;
    private static final int SECOND_STEP_BLUETOOTH = 1;
    /**
     * Used only as the what code of the timeout message on mHandler.
     */
    private static final int ENTIRETY_RETRY = 107;

    /**
     * Written by setCurrentStep, changeLayoutUI, moveBTPairingStep, initLayout and resetValue;
     * saved under "step" in onSaveInstanceState.
     */
    private int mCurrentStep;
    /**
     * Read once in onCreateView; when true, initLayout skips the welcome page.
     */
    private boolean mAlreadyFirstSetup;
    /**
     * Stays true until goToP2PMainUI clears it, and is exposed through isSettings.
     */
    private boolean mIsSettingsFragment = true;

    private AlertDialog mRetryDialog;

    private PhaseDriver<SetupPhase> mSetupDriver;

    /**
     * Evaluated once when the class loads; it chooses the setup sequence and whether the
     * device-list path is used.
     */
    private static final boolean sIsTablet = DeviceProperties.isLgTablet();

    private LinearLayout mWelcomeView;
    private ScrollView mSetupView;
    private LinearLayout mSetupReadyBottomView;
    private LinearLayout mSetupStartBottomView;
    private LinearLayout mDeviceListView;
    private LinearLayout mStartBtn;
    private ImageView mSetupStartAni;
    private AnimationDrawable mSetupStartAniDrawable;
    private TextView mDeviceSearching;
    private ProgressBar mSearchProgress;
    private TextView mSubTitle;
    private TextView mSubTitleDesc;
    private TextView mThirdSubDesc;
    private TextView mStartTextView;
    private ActionBar mActionBar;

    private static final int WAIT_90_SECONDS = 90 * 1000;
    protected boolean mRegisteredToEventBus = false;
    /**
     * Set by a disconnect so that the next Retry tap shows a one-time toast, after which it is
     * cleared.
     */
    private boolean mDisconnectBT = false;
    private boolean mFromSetupWizard;
    /**
     * Step restored from the saved state, or 0 on a fresh start; initLayout copies it into
     * mCurrentStep.
     */
    private int mSavedStep;
    private String mAppName = null;

    /**
     * Its only message is the setup timeout, which opens the retry dialog.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENTIRETY_RETRY:
                    Logging.i("Fail retry~~~~~~~~~~~~~~~~~~~~~");
                    showRetryDialog();
                    break;
            }
        };
    };
    /**
     * Removing any pending message first keeps at most one timer, so each call restarts the full
     * 90 seconds instead of adding a second alarm.
     */
    private void setEntiretyTimeout() {
        mHandler.removeMessages(ENTIRETY_RETRY);
        mHandler.sendEmptyMessageDelayed(ENTIRETY_RETRY, WAIT_90_SECONDS);
    }

    private void initRetryDialog() {
        // The message is formatted once here, so mAppName must already be set; onActivityCreated
        // assigns it before calling initLayout. The dialog is not cancelable, so Exit or Retry is
        // the only way out of a failed attempt.
        mRetryDialog = new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.p2p_bt_retry_dialog_title))
                .setMessage(String.format(getString(R.string.p2p_bt_retry_dialog_msg), mAppName))
                .setNegativeButton(R.string.p2p_exit_SHORT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.p2p_retry_SHORT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logging.i("Retry BT pairing");
                        if(isShowCmdBarLayout()) {
                            clearCmdItem();
                            hideCmdBarLayout();
                        }

                        // Retry forces step 1, empties the peer list and returns to the setup view
                        // before starting again. startSetupPhase then builds a new driver if a
                        // disconnect dropped the reference, or calls proceed on the driver kept
                        // after a failure event.
                        moveBTPairingStep();
                        if (mDisconnectBT) {
                            Toast.makeText(mContext, R.string.p2p_setup_retry_bt_pairing, Toast.LENGTH_SHORT).show();
                            mDisconnectBT = false;
                        }
                        if(mAdapter.getCount() > 0) {
                            mAdapter.clear();
                        }
                        changeLayoutUI(false);
                        startSetupPhase();
                    }
                }).setCancelable(false).create();
    }

    public void showRetryDialog() {
        // The check stops repeated failure events from showing the dialog twice; keep-screen-on is
        // cleared because nothing is in progress while the dialog waits.
        if (!mRetryDialog.isShowing()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mRetryDialog.show();
        }
    }

    /**
     * Runs only for SETUP_END. The first-setup flag and the "setup_complete" preference are
     * written before the main activity starts, and the intent flags start it in a cleared task.
     */
    private void goToP2PMainUI() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsSettingsFragment = false;
        setCurrentStep(FIRST_STEP_START_INSTALLING);

        if (!Properties.getQpairFirstSetup(mContext)) {
            Properties.setQpairFirstSetup(mContext);
        }
        SharedPreferences sharedPref = Properties.fromLocal(mContext);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("setup_complete", true);
        edit.apply();

        // These are two separate events: the first announces that initial setup is done, the
        // second switches the service on as if the user had done so.
        EventBus.getDefault().post(new P2pEvent.InitialSettingComplete());

        Logging.d("start QPair and PeerServiceR1");
        EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUser());

        Intent mainIntent = new Intent("com.lge.p2p.action_start_main");
        mainIntent.putExtra("call_main", true);
        mainIntent.putExtra("finish_setup", true);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    /**
     * Reached from the welcome Start button once permissions are in place; the app name is read
     * again here because the title bar shows it.
     */
    public void goToSetup() {
        clearCmdItem();
        hideCmdBarLayout();
        if (mActionBar != null) {
            mAppName = getString(getApplicationContext().getApplicationInfo().labelRes);
            mActionBar.setTitle(String.format(getString(R.string.p2p_setup_page_bar_title_SHORT), mAppName));
            mActionBar.show();
        }
        setCurrentStep(SECOND_STEP_BLUETOOTH);
        changeLayoutUI(false);
    }

    /**
     * Rebuilds the welcome page: hides the title bar, sets step 0 and adds the command bar buttons
     * again.
     */
    public void goToWelcome() {
        if(mActionBar != null) {
            mActionBar.hide();
        }
        TextView welcomeTitle1= (TextView) findViewById(R.id.textView1);
        welcomeTitle1.setText(String.format(getString(R.string.p2p_welcome_new_sub_title_1), mAppName));
        TextView welcomeTitle2= (TextView) findViewById(R.id.textView2);
        welcomeTitle2.setText(String.format(getString(R.string.p2p_welcome_new_sub_title_2_vzw), mAppName));

        setCurrentStep(FIRST_STEP_START_INSTALLING);
        mDeviceListView.setVisibility(View.GONE);
        mWelcomeView.setVisibility(View.VISIBLE);
        mSetupView.setVisibility(View.GONE);

        if (mFromSetupWizard) {
            addCmdItem(getString(R.string.p2p_skip_SHORT), mExitQPairClickListener);
        }
        addCmdItem(getString(R.string.p2p_welcome_page_start_btn_SHORT), mStartInstallClickListener, true/*enable*/);

        // A single item yields false; more than one item yields true only after a setup wizard
        // launch, where Skip was added beside Start.
        boolean isSingleButton = getCmdBarItemSize() == 1 ? false : mFromSetupWizard ? true : false;
        invalidateCmdBar(isSingleButton/*isDual*/);
        showCmdBarLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before the layout exists, so it only gathers state: the first-setup flag, whether a
        // setup wizard opened the screen through "callFromSetup", and the saved step.
        Context context = getApplicationContext();
        mAlreadyFirstSetup = Properties.getQpairFirstSetup(context);

        Intent incomingIntent = getIntent();
        mFromSetupWizard = incomingIntent.getBooleanExtra("callFromSetup", false);

        if (savedInstanceState != null) {
            mSavedStep = savedInstanceState.getInt("step");
        } else {
            mSavedStep = FIRST_STEP_START_INSTALLING;
        }

        setChildView(R.layout.p2p_settings_layout);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The stored value is 0 or 1; after a rotation on the setup page, initLayout reads the 1
        // back and skips the welcome page.
        outState.putInt("step",getCurrentStep());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        Logging.i("onDestroy");
        // Stopping the animation and selecting frame 0 leaves the drawable in its first state.
        if (mSetupStartAniDrawable != null) {
            if(mSetupStartAniDrawable.isRunning()) {
                mSetupStartAniDrawable.stop();
            }
            mSetupStartAniDrawable.selectDrawable(0);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Dismissed so that the dialog does not outlive the activity window.
        if (mRetryDialog != null && mRetryDialog.isShowing()) {
            mRetryDialog.dismiss();
        }
        // A running driver is stopped before the reference is dropped.
        cancelSetup();
        // Also unregisters from the EventBus and removes the pending timeout, so no event or timer
        // reaches this fragment after it is destroyed.
        resetValue();

        // cancelSetup above has already stopped and nulled the driver, so in practice this
        // branch finds it null.
        if (getActivity().isChangingConfigurations()) {
            Logging.d("ConfigurationChanged....");
            if (mSetupDriver != null) {
                mSetupDriver.stop();
                mSetupDriver = null;
            }
        }

        // If a wizard launch is torn down while still on the welcome page, the command bar is
        // rebuilt with only Start and the wizard flag is cleared.
        if (mFromSetupWizard && getCurrentStep() == FIRST_STEP_START_INSTALLING) {
            clearCmdItem();
            addCmdItem(getString(R.string.p2p_welcome_page_start_btn_SHORT), mStartInstallClickListener, true/*enable*/);
            invalidateCmdBar(false/*isDual*/);
            showCmdBarLayout();
            mFromSetupWizard = false;
        }
        super.onDestroy();
    }

    /**
     * Resets to step 0; unregistering from the bus also drops the driver reference.
     */
    private void resetValue() {
        mCurrentStep = FIRST_STEP_START_INSTALLING;
        unregisterFromEventBus();
        removeDelayedMessages();
    }

    private void moveBTPairingStep() {
        mCurrentStep = SECOND_STEP_BLUETOOTH;
    }

    private void removeDelayedMessages() {
        mHandler.removeMessages(ENTIRETY_RETRY);
    }
    /**
     * The window is kept awake and the timer is armed before the driver starts, so a phase that
     * never reports still ends in the retry dialog.
     */
    protected void startSetupPhase() {

        // Pins the requested orientation to whatever the screen shows now, so that turning the
        // device does not change it while setup runs.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setEntiretyTimeout();

        // Registration comes before start or proceed so that phase events posted by the driver are
        // received; the guard in registerToEventBus makes a repeated call harmless.
        registerToEventBus();

        // A null driver means either a first run or a discarded driver, so a new sequence is built
        // for the device type; otherwise the existing driver continues with proceed.
        if (mSetupDriver == null) {
            mSetupDriver = new PhaseDriver<SetupPhase>(mContext, SetupSequence.getSetupSequence(sIsTablet));
            Logging.d("starting setup phase with new setup driver");
            mSetupDriver.start();
        } else {
            Logging.d("proceeding setup phase");
            mSetupDriver.proceed();
        }
    }

    /**
     * Stops the driver and forgets it; does nothing when no driver exists.
     */
    public void cancelSetup() {
        if (mSetupDriver != null) {
            mSetupDriver.stop();
            mSetupDriver = null;
        }
    }

    /**
     * EventBus calls this on the main thread for each SetupPhase posted while the fragment is
     * registered. SETUP_END finishes the flow, the four failure phases open the retry dialog,
     * PEER_SERVICE_SUCCESS only updates the text, and any other phase changes nothing.
     */
    public void onEventMainThread(SetupPhase event) {
        Logging.d("event bus received:" + event);
        if (SetupPhase.SETUP_END == event) {
            Logging.i("Complete");
            Toast toast = Toast.makeText(mContext, R.string.p2p_setup_complete_msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            mSetupDriver = null;
            if (mSetupStartAniDrawable != null) {
                if (mSetupStartAniDrawable.isRunning()) {
                    mSetupStartAniDrawable.stop();
                }
            }

            // The timeout is cancelled so that the retry dialog cannot appear after success.
            removeDelayedMessages();
            goToP2PMainUI();
        } else {
            if(SetupPhase.PEER_SERVICE_SUCCESS == event){
                mSubTitle.setText(getString(R.string.p2p_setup_wait));
                mSubTitleDesc.setVisibility(View.GONE);
                mThirdSubDesc.setVisibility(View.GONE);
            }

            switch (event) {
                case CALL_FOR_PROPERTIES_FAILURE:
                case CONNECTION_FAILURE:
                case PEER_SERVICE_FAILURE:
                case DEVICE_NAME_FAILURE:
                    // The timer is cancelled because the dialog is shown now; a later Retry arms
                    // it again through startSetupPhase.
                    removeDelayedMessages();
                    showRetryDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A refusal by the user ends the flow by closing the activity.
     */
    public void onEventMainThread(HandshakeEvent.RefusalNotedByUser event) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finish();
    }

    public void onEventMainThread(ConnectionEvent.Disconnected event) {
        Logging.d("Disconnected...");
        if (mSetupStartAniDrawable != null) {
            if (mSetupStartAniDrawable.isRunning()) {
                mSetupStartAniDrawable.stop();
            }
        }

        // Unregistering also drops mSetupDriver, so a Retry starts a fresh driver instead of
        // resuming this one.
        unregisterFromEventBus();
        removeDelayedMessages();
        mDisconnectBT = true;
        showRetryDialog();
    }

    /**
     * Receives the candidate map from a Bluetooth search: two or more candidates fill the list,
     * none opens the retry dialog, and exactly one leaves the screen as it is.
     */
    public void onEventMainThread(BluetoothEvent.PeerCandidateFound event) {
        Map<String,String> devices = event.devices;
        int devicesCount = devices.size();
        Logging.i("PeerCandidateFound count = "+devicesCount);
        if(devicesCount > 1) {
            mAdapter.putItemAll(devices);

            // A visible searching label means the user started a new search from the list, so only
            // the progress indicators are hidden and the list refreshed. Otherwise the view
            // switches to the list, which on tablets falls back to the setup view.
            if(mDeviceSearching.getVisibility() == View.VISIBLE) {
                mDeviceSearching.setVisibility(View.INVISIBLE);
                mSearchProgress.setVisibility(View.INVISIBLE);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                changeLayoutUI(true);
            }

            // Phones get a search-again button under the list; tablets never show the list.
            if (!sIsTablet) {
                showCommandBtn();
            }
        } else if(devicesCount == 0) {
            removeDelayedMessages();
            showRetryDialog();
        }
    }

    /**
     * Returns 0 before initListLayout has created the adapter.
     */
    public int getDeviceListCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }
    /**
     * Search-again handler: shows the progress indicators, empties the list and posts a new peer
     * search; the outcome arrives through the PeerCandidateFound handler.
     */
    private View.OnClickListener mSearchingListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDeviceSearching.setVisibility(View.VISIBLE);
            mSearchProgress.setVisibility(View.VISIBLE);
            mAdapter.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            showCommandBtn();
            EventBus.getDefault().post(new BluetoothEvent.PeerSearch());
        }
    };

    /**
     * With an empty list the button is added without a listener, so tapping it does nothing until
     * candidates arrive.
     */
    private void showCommandBtn() {
        clearCmdItem();
        if(mAdapter == null || mAdapter.getCount() == 0) {
            addCmdItem(getString(R.string.p2p_searh_again_SHORT), null);
        } else {
            addCmdItem(getString(R.string.p2p_searh_again_SHORT), mSearchingListener);
        }
        invalidateCmdBar(false);
        showCmdBarLayout();
    }

    /**
     * From Marshmallow on, setup opens only when every listed runtime permission and the overlay
     * permission are granted; otherwise the permission screen is launched instead.
     */
    private View.OnClickListener mStartInstallClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (RuntimePermissionUtil.overMarshmallow()) {
                if(RuntimePermissionUtil.hasAllSelfPermissions(mContext,RuntimePermissionUtil.QPAIR_PERMISSIONS_LIST)
                    && P2pDrawingPermission.isAllowedSystemAlertWindow(getApplicationContext())) {
                    goToSetup();
                } else {
                    RuntimePermissionUtil.startPermissionActivity(getActivity());
                }
            } else {
                goToSetup();
            }
        }
    };

    private View.OnClickListener mExitQPairClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On an unsupported display size nothing below runs, so the views, the adapter and the
        // retry dialog are never initialized.
        if(DisplaySize.isSupported(getContext())) {
            mAppName = getString(getApplicationContext().getApplicationInfo().labelRes);
            DeviceProperties.initLocalDeviceInfo(mContext);
            hideCmdBarLayout();

            initLayout();
            Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

            // The toolbar becomes the support action bar; it stays hidden on the welcome step, and
            // goToSetup shows it.
            mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setTitle(String.format(getString(R.string.p2p_setup_page_bar_title_SHORT), mAppName));

                if(mCurrentStep == FIRST_STEP_START_INSTALLING) {
                    mActionBar.hide();
                }
            }

        }
    }

    /**
     * mCurrentStep takes the saved step before the views are wired, and the retry dialog is built
     * only after mAppName is available.
     */
    private void initLayout() {
        mCurrentStep = mSavedStep;
        initWelcomeLayout();
        initSetupViewLayout();
        initListLayout();
        initRetryDialog();

        // After a completed first setup, or when recreated on the setup step, the welcome page is
        // skipped and the setup view is shown with no command bar.
        if (mAlreadyFirstSetup || mCurrentStep == SECOND_STEP_BLUETOOTH) {
            clearCmdItem();
            hideCmdBarLayout();
            changeLayoutUI(false);
            return;
        }

        if (mFromSetupWizard) {
            addCmdItem(getString(R.string.p2p_skip_SHORT), mExitQPairClickListener);
        }
        addCmdItem(getString(R.string.p2p_welcome_page_start_btn_SHORT), mStartInstallClickListener, true/*enable*/);
        // Same rule as in goToWelcome: one item gives a single layout, and two items from a wizard
        // launch give a dual one.
        boolean isSingleButton = getCmdBarItemSize() == 1 ? false : mFromSetupWizard ? true : false;
        invalidateCmdBar(isSingleButton/*isDual*/);
        showCmdBarLayout();
    }
    private void initSetupViewLayout() {
        mSetupView = (ScrollView) findViewById(R.id.p2p_setup_view);

        // change scrollView edge effect color to the accent color
        if (Build.VERSION.SDK_INT > 19) {
            // Edge-effect tinting is applied only above API 19.
            Utils.setScrollEdageEffectColor(mContext, mSetupView, getResources().getColor(R.color.color_accent));
        }
        mSetupStartAni = (ImageView) findViewById(R.id.p2p_setup_start_ani);
        mSetupStartAni.setBackgroundResource(R.drawable.setup_animation);
        mSetupStartAniDrawable = (AnimationDrawable)mSetupStartAni.getBackground();

        TextView readySubTitle = (TextView)findViewById(R.id.p2p_setup_ready_sub_title);
        if(sIsTablet) {
            readySubTitle.setText(getString(R.string.p2p_setup_sub_title_tablet));
            TextView readyDescTab = (TextView)findViewById(R.id.p2p_setup_ready_sub_desc_tablet);
            readyDescTab.setVisibility(View.VISIBLE);
            readyDescTab.setText(String.format(getString(R.string.p2p_install_tablet_dialog_msg), getString(getApplicationContext().getApplicationInfo().labelRes)));
        } else {
            readySubTitle.setText(getString(R.string.p2p_setup_sub_title_phone));
        }

        mSubTitle = (TextView)findViewById(R.id.p2p_setup_sub_title);
        mSubTitleDesc = (TextView)findViewById(R.id.p2p_setup_sub_description);
        mThirdSubDesc = (TextView)findViewById(R.id.p2p_setup_third_sub_description);
        mSetupReadyBottomView = (LinearLayout) findViewById(R.id.p2p_setup_ready_bottom_view);
        mSetupStartBottomView = (LinearLayout) findViewById(R.id.p2p_setup_start_bottom_view);
        mStartBtn = (LinearLayout) findViewById(R.id.p2p_setup_start_btn);
        mStartBtn.setFocusable(true);
        mStartTextView = (TextView) findViewById(R.id.p2p_setup_start);

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSetupStartAniDrawable != null) {
                    mSetupStartAni.setVisibility(View.VISIBLE);
                    mSetupStartAniDrawable.start();
                }

                // Disabling the button prevents a second start and makes isAlreadyStartInstalled
                // return true.
                mStartBtn.setEnabled(false);
                mStartTextView.setEnabled(false);
                mSetupReadyBottomView.setVisibility(View.GONE);
                mSetupStartBottomView.setVisibility(View.VISIBLE);
                mSubTitleDesc.setVisibility(View.VISIBLE);
                mThirdSubDesc.setVisibility(View.VISIBLE);

                if (sIsTablet) {
                    // Tablets show their own Bluetooth address wrapped in left-to-right marks, so
                    // it keeps its order inside right-to-left text; a null address shows the
                    // unknown label instead.
                    String btAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
                    if (btAddress == null) {
                        btAddress = getString(R.string.p2p_unknown_SHORT);
                    }
                    mSubTitle.setText(getString(R.string.p2p_setup_02_bt_dialog_title)
                                      + " : \u200E" /* LRM */
                                      + btAddress
                                      + "\u200E" /* LRM */);
                    mThirdSubDesc.setText(String.format(getString(R.string.p2p_setup_sub_description_sec_line_tablet), mAppName));
                } else {
                    mSubTitle.setText(getString(R.string.p2p_setup_try_to_connect_tablet));
                    mThirdSubDesc.setText(String.format(getString(R.string.p2p_setup_sub_description_sec_line_phone), mAppName));
                }

                // Runs after the page has switched to its in-progress state, so failures reported
                // by the driver land on that state.
                startSetupPhase();
            }
        });
    }
    private void initWelcomeLayout() {
        mWelcomeView = (LinearLayout) findViewById(R.id.p2p_welcome_container);
        ScrollView welcomeView = (ScrollView) findViewById(R.id.p2p_welcome_scroll);

        // change scrollView edge effect color to the accent color
        if (Build.VERSION.SDK_INT > 19) {
            Utils.setScrollEdageEffectColor(mContext, welcomeView, getResources().getColor(R.color.color_accent));
        }

        // Welcome title
        TextView tv = (TextView) findViewById(R.id.p2p_welcome_title);
        // Uses mAppName, which onActivityCreated assigns before initLayout calls this method.
        tv.setText(mAppName+" "+getString(R.string.p2p_introduction_title_SHORT));


        TextView welcomeTitle1= (TextView) findViewById(R.id.textView1);
        // The subtitles read the application label again instead of using mAppName.
        String appName = getString(getApplicationContext().getApplicationInfo().labelRes);
        welcomeTitle1.setText(String.format(getString(R.string.p2p_welcome_new_sub_title_1), appName));
        TextView welcomeTitle2= (TextView) findViewById(R.id.textView2);
        welcomeTitle2.setText(String.format(getString(R.string.p2p_welcome_new_sub_title_2_vzw), appName));

    }

    private void initListLayout() {
        mDeviceListView = (LinearLayout) findViewById(R.id.p2p_phone_bt_device_list_view);
        mDeviceListView.setVisibility(View.GONE);

        ListView deviceList = (ListView) findViewById(R.id.list);

        deviceList.setOnScrollListener(this);
        deviceList.setOnItemClickListener(this);


        // change list edge effect color to the accent color
        if (Build.VERSION.SDK_INT > 19) {
            Utils.setListEdageEffectColor(mContext, deviceList, getResources().getColor(R.color.color_accent));
        }
        mDeviceSearching = (TextView) findViewById(R.id.p2p_bt_device_searching);
        mSearchProgress = (ProgressBar) findViewById(R.id.loading);

        // The adapter is created here, so mAdapter stays null until the layout has been
        // initialized.
        mAdapter = new BluetoothDeviceAdapter(getActivity());
        deviceList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void setCurrentStep(int step) {
        mCurrentStep = step;
    }
    private int getCurrentStep() {
        return mCurrentStep;
    }

    /**
     * On phones, a true argument shows the device list; every other case shows the setup view and
     * sets step 1. This is how the Retry and item-click paths return to setup.
     */
    protected void changeLayoutUI(boolean itemClick) {
        if (!sIsTablet && itemClick) {
            setBTDeviceList();
        } else {
            mDeviceListView.setVisibility(View.GONE);
            mDeviceSearching.setVisibility(View.INVISIBLE);
            mSearchProgress.setVisibility(View.INVISIBLE);
            mWelcomeView.setVisibility(View.GONE);
            mSetupView.setVisibility(View.VISIBLE);

            mSetupView.requestFocus();
            mCurrentStep = SECOND_STEP_BLUETOOTH;
        }
    }

    private void setBTDeviceList() {
        mDeviceListView.setVisibility(View.VISIBLE);
        mDeviceListView.requestFocus();
        mSetupView.setVisibility(View.GONE);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false only after completion has sent the user to the main screen.
     */
    public boolean isSettings() {
        return mIsSettingsFragment;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Each list item is a device address string, which is posted in a PeerSelected event; the
        // screen then returns to the setup view without a command bar.
        String deviceAddress = (String)parent.getItemAtPosition(position);
        EventBus.getDefault().post(new BluetoothEvent.PeerSelected(deviceAddress));
        changeLayoutUI(false);
        clearCmdItem();
        hideCmdBarLayout();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The flag keeps repeated startSetupPhase calls from registering twice, since greenrobot
     * EventBus rejects a second registration of the same subscriber.
     */
    private synchronized void registerToEventBus() {
        if (!mRegisteredToEventBus) {
            Logging.d("event bus register");
            EventBus.getDefault().register(this);
            mRegisteredToEventBus = true;
        }
    }

    /**
     * Clearing mSetupDriver here makes the next startSetupPhase build a new driver.
     */
    private synchronized void unregisterFromEventBus() {
        if (mRegisteredToEventBus) {
            mSetupDriver = null;
            Logging.d("event bus unregister");
            EventBus.getDefault().unregister(this);
            mRegisteredToEventBus = false;
        }
    }

    /**
     * True once the setup view or the device list has been reached.
     */
    public boolean isSetupStartPage() {
        return getCurrentStep() == SECOND_STEP_BLUETOOTH;
    }

    /**
     * True when the layout was never initialized or the start button has been tapped and disabled;
     * false while the button is still available.
     */
    public boolean isAlreadyStartInstalled() {
        return  mStartBtn == null ? true : mStartBtn.isEnabled() ?
                        false : true;
    }
}
