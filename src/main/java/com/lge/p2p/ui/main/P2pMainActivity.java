/*
 * Hosts either the setup-flow fragment or the main fragment in R.id.common_layout, chosen by
 * whether initial setup is complete, and sends users who are not the device owner to
 * GuestActivity. onCreate restores or instantiates the fragment reference and commits a layout
 * only on a fresh start. onSaveInstanceState stores whichever fragment is held so that the next
 * onCreate can restore it. onResume connects or starts the permission request, and
 * onActivityResult handles its outcome. onNewIntent switches fragments on request, and
 * onBackPressed routes back presses through the active fragment.
 */
package com.lge.p2p.ui.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.lge.p2p.PeerServiceR1;
import com.lge.p2p.R;
import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.connection.IConnection;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.ui.common.P2pCommonActivity;
import com.lge.p2p.ui.displaysize.DisplaySize;
import com.lge.p2p.ui.settings.P2pSetupFlowFragment;
import com.lge.p2p.ui.utils.P2pDrawingPermission;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * P2pMainActivity for Owner
 */
public class P2pMainActivity extends P2pCommonActivity {
  private P2pSetupFlowFragment mP2pSetupFlowFragment = null;
  private P2pMainFragment mP2pMainFragment = null;

  private FragmentManager mFragmentMng;
  private Context mContext;
  /**
   * Evaluated once per instance, during field initialization and before onCreate runs.
   */
  private boolean mIsOwner = isUserTheOwner();

  /**
   * Compares the process's user id with UserHandle.USER_OWNER, reaching both through reflection.
   * Any reflection failure, such as a missing class, method or field, counts as the owner, so the
   * owner screens still appear.
   */
  private static boolean isUserTheOwner() {
    boolean isOwner;
    try {
      Class<?> userHandleClazz = Class.forName("android.os.UserHandle");
      Method myUserId = userHandleClazz.getMethod("myUserId");
      // The static method is invoked with a null receiver. A result that is not an Integer ends in
      // the ClassCastException branch.
      int userId = (Integer) myUserId.invoke(null);
      Field userOwnerId = userHandleClazz.getField("USER_OWNER");
      int ownerId = userOwnerId.getInt(null);
      isOwner = userId == ownerId;
    } catch (ClassNotFoundException e) {
      isOwner = true;
    } catch (LinkageError e) {
      isOwner = true;
    } catch (NoSuchMethodException e) {
      isOwner = true;
    } catch (IllegalAccessException e) {
      isOwner = true;
    } catch (IllegalArgumentException e) {
      isOwner = true;
    } catch (InvocationTargetException e) {
      isOwner = true;
    } catch (ClassCastException e) {
      isOwner = true;
    } catch (NoSuchFieldException e) {
      isOwner = true;
    }
    return isOwner;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = getApplicationContext();
    mFragmentMng = getSupportFragmentManager();
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    // If the display size is not supported, another activity is started instead
    if (DisplaySize.startActivityIfNotSupported(this)) { return; }

    // Read once and passed down so that fragment choice and layout agree: false selects the
    // setup-flow fragment and true selects the main fragment.
    boolean finishInitial = Properties.isInitialSetupComplete(mContext);
    // The permission request activity was already started
    if (RuntimePermissionUtil.overMarshmallow() && finishInitial) {
      // The activity is being recreated while the permission request started from onResume is
      // still pending (flag set in onSaveInstanceState), so only the fragment references are
      // restored.
      if (savedInstanceState != null && savedInstanceState.getBoolean(
        "startedRequestPermission")) {
        // Returns before the owner check and before initLayout, so no replace transaction is
        // committed on this recreation.
        initFragment(savedInstanceState, finishInitial);
        return;
      }
    }
    // Guest Activity
    if (!mIsOwner) {
      // A non-owner gets the guest screen in a new task while this activity closes, so no fragment
      // is created.
      startGuestActivity();
      finish();
      return;
    }

    initFragment(savedInstanceState, finishInitial);

    // On recreation the fragment manager re-adds the restored fragment, so the replace is
    // committed only on a fresh start.
    if (savedInstanceState == null) {
      initLayout(finishInitial);
    }
    if (DeviceProperties.isLgTablet()) { appUpdateCheck(); }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // The flag is written whenever runtime permissions or the overlay permission are still
    // missing, matching the permission part of the condition in onResume. onCreate reads it back
    // to skip the owner check and the layout.
    if (RuntimePermissionUtil.overMarshmallow() && (!RuntimePermissionUtil.hasAllSelfPermissions(this,
      RuntimePermissionUtil.QPAIR_PERMISSIONS_LIST)
      || !P2pDrawingPermission.isAllowedSystemAlertWindow(getApplicationContext()))) {
      outState.putBoolean("startedRequestPermission", true);
    }
    // Only one reference is saved, and the setup flow takes priority. putFragment needs an
    // attached fragment, so an unattached one is not saved and the method goes straight to the
    // superclass.
    if (mP2pSetupFlowFragment != null) {
      if (!mP2pSetupFlowFragment.isAdded()) {
        super.onSaveInstanceState(outState);
        return;
      }
      Logging.i("mP2pSetupFlowFragment");
      mFragmentMng.putFragment(outState, P2pSetupFlowFragment.class.getName(),
        mP2pSetupFlowFragment);
    } else if (mP2pMainFragment != null) {
      Logging.i("mP2pMainFragment");
      if (!mP2pMainFragment.isAdded()) {
        super.onSaveInstanceState(outState);
        return;
      }
      mFragmentMng.putFragment(outState, P2pMainFragment.class.getName(), mP2pMainFragment);
    }
    super.onSaveInstanceState(outState);
  }

  /**
   * Requests an update check for this package from a service. The service is started only when
   * exactly one installed service handles the action.
   */
  private void appUpdateCheck() {
    Intent intent = new Intent("com.lge.appbox.commonservice.update");
    intent.putExtra("packagename", getPackageName());
    intent.putExtra("type", "update");
    ComponentName component = getComponentName(intent);
    if (component != null) {
      intent.setComponent(component);
      startService(intent);
    }
  }

  /**
   * Builds an explicit component only when the query yields exactly one match. Zero or two
   * results, for example, give null.
   */
  private ComponentName getComponentName(Intent intent) {
    final PackageManager pm = mContext.getPackageManager();
    List<ResolveInfo> infos = pm.queryIntentServices(intent, 0);
    ComponentName component = null;
    if (infos != null && infos.size() == 1) {
      ResolveInfo info = infos.get(0);
      component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }
    return component;
  }

  private void startGuestActivity() {
    try {
      Intent intent = new Intent(mContext, GuestActivity.class);
      // The application context is not an activity, so NEW_TASK is required to launch from it. A
      // RuntimeException from the launch is only logged.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mContext.startActivity(intent);
    } catch (RuntimeException e) {
      Logging.e("startGuestActivity : " + e.toString());
    }
  }

  /**
   * Only the reference matching the setup state is set. The other stays null, which
   * onSaveInstanceState and onBackPressed rely on to tell which screen is active.
   */
  private void initFragment(Bundle savedInstanceState, boolean finishInitial) {
    if (!finishInitial) {
      initSetupFlowFragment(savedInstanceState);
    } else {
      initMainFragment(savedInstanceState);
    }
  }

  /**
   * Prefers the instance stored under the class name in the bundle. If there is no bundle or
   * nothing was stored, a reference already held is kept, and a new fragment is instantiated only
   * when none is held.
   */
  private void initMainFragment(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      mP2pMainFragment = (P2pMainFragment) mFragmentMng
        .getFragment(savedInstanceState, P2pMainFragment.class.getName());
    }
    if (mP2pMainFragment == null) {
      mP2pMainFragment = (P2pMainFragment) P2pMainFragment.instantiate(this,
        P2pMainFragment.class.getName());
    }
  }

  private void initLayout(boolean finishInitial) {
    FragmentTransaction tran = mFragmentMng.beginTransaction();
    if (finishInitial) {
      tran.replace(R.id.common_layout, mP2pMainFragment);
    } else {
      tran.replace(R.id.common_layout, mP2pSetupFlowFragment);
    }
    // Allowing state loss lets the replace go through even after state was saved, but the change
    // is then lost if the activity is recreated.
    tran.commitAllowingStateLoss();
  }

  @Override protected void onResume() {
    super.onResume();
    boolean finishInitial = Properties.isInitialSetupComplete(mContext);
    // On Marshmallow and later, connecting goes through setConnectingByPermission, and the
    // permission activity starts only after initial setup. Earlier versions connect directly
    // whenever QPair is on.
    if (RuntimePermissionUtil.overMarshmallow()) {
      setConnectingByPermission();
      if (finishInitial && (!RuntimePermissionUtil.hasAllSelfPermissions(this,
        RuntimePermissionUtil.QPAIR_PERMISSIONS_LIST)
        || !P2pDrawingPermission.isAllowedSystemAlertWindow(getApplicationContext()))) {
        RuntimePermissionUtil.startPermissionActivity(this);
      }
    } else {
      if (Properties.isQPairOn(this)) {
        Modules.getModuleInterface(this, IConnection.class).connect();
      }
    }
  }

  /**
   * Does nothing while any runtime permission is missing. With all permissions granted, the revoke
   * entry is cleared if present, and a QPairOnByUser event is posted only if setup is done, QPair
   * is on and a connection is available; without the entry, the connection module connects when
   * QPair is on.
   */
  private void setConnectingByPermission() {
    boolean hasAllPermissions = RuntimePermissionUtil.hasAllSelfPermissions(this,
      RuntimePermissionUtil.QPAIR_PERMISSIONS_LIST);
    if (hasAllPermissions) {
      if (Properties.fromLocal(P2pMainActivity.this)
        .contains("revoke")) { // revoke case
        Properties.removeRevokePermission(this);
        if (Properties.isInitialSetupComplete(this) && Properties.isQPairOn(this)
          && isConnectionAvailable()) {
          EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUser());
        }
      } else {
        if (Properties.isQPairOn(this)) {
          Modules.getModuleInterface(this, IConnection.class).connect();
        }
      }
    }
  }

  @Override protected void onStop() {
    super.onStop();
  }

  /**
   * call_settings shows the setup flow. call_main shows the main fragment if setup is complete and
   * the setup flow otherwise. Each switch nulls the other reference. If both extras are true, both
   * blocks run in order and the call_main result is shown last.
   */
  @Override protected void onNewIntent(Intent intent) {
    Logging.i("onNewIntent");
    boolean callSettings =
      intent.getBooleanExtra("call_settings", false);
    boolean callMain = intent.getBooleanExtra("call_main", false);
    boolean finishInitial = Properties.isInitialSetupComplete(mContext);
    if (callSettings) {
      Logging.i("callSettings");
      mP2pMainFragment = null;
      initSetupFlowFragment(null);
      changeFragment(mP2pSetupFlowFragment);
    }
    if (callMain) {
      Logging.i("callMain");
      if (finishInitial) {
        mP2pSetupFlowFragment = null;
        initMainFragment(null);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // On ATT tablets, when the first-guide flag is set and the intent marks a finished setup,
        // the main fragment receives an argument asking for a popup.
        if (DeviceProperties.isTablet() && DeviceProperties.isTabletForATT(mContext)) {
          if (Properties.getQpairFirstGuide(mContext) && intent.getBooleanExtra(
            "finish_setup", false)) {
            Bundle args = new Bundle();
            args.putBoolean("show_sofhphone_popup", true);
            mP2pMainFragment.setArguments(args);
          }
        }

        changeFragment(mP2pMainFragment);
      } else {
        Logging.i("display setup fragment");
        mP2pMainFragment = null;
        initSetupFlowFragment(null);
        changeFragment(mP2pSetupFlowFragment);
      }
    }
  }

  /**
   * Replaces the contents of common_layout without a back stack entry, so back presses reach
   * onBackPressed instead of restoring the previous fragment.
   */
  private void changeFragment(Fragment fragment) {
    FragmentTransaction tran = mFragmentMng.beginTransaction();
    tran.replace(R.id.common_layout, fragment);
    tran.commitAllowingStateLoss();
  }

  /**
   * Same restore-or-instantiate rule as initMainFragment, applied to the setup-flow fragment.
   */
  private void initSetupFlowFragment(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      mP2pSetupFlowFragment = (P2pSetupFlowFragment) mFragmentMng
        .getFragment(savedInstanceState, P2pSetupFlowFragment.class.getName());
    }

    if (mP2pSetupFlowFragment == null) {
      mP2pSetupFlowFragment = (P2pSetupFlowFragment) P2pSetupFlowFragment.instantiate(this,
        P2pSetupFlowFragment.class.getName());
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  /**
   * In the setup flow, back cancels setup when more than one device is listed and otherwise goes
   * to setupHandleFirstBackKey. On the main fragment, the activity goes back only when isMain() is
   * true. With neither reference set, back does nothing.
   */
  @Override public void onBackPressed() {
    boolean isFirstSetup = Properties.getQpairFirstSetup(getApplicationContext());
    if (mP2pSetupFlowFragment != null) {
      if (mP2pSetupFlowFragment.getDeviceListCount() > 1) {
        mP2pSetupFlowFragment.cancelSetup();
      } else {
        setupHandleFirstBackKey(isFirstSetup);
      }
    }
    if (mP2pMainFragment != null) {
      if (mP2pMainFragment.isMain()) {
        super.onBackPressed();
      }
    }
  }

  /**
   * Ignored once an install has started. From the setup start page it returns to welcome unless
   * this is the first setup; otherwise the default back behaviour applies.
   */
  private void setupHandleFirstBackKey(boolean isFirstSetup) {
    if (mP2pSetupFlowFragment != null) {
      if (mP2pSetupFlowFragment.isAlreadyStartInstalled()) {
        return;
      }
      if (mP2pSetupFlowFragment.isSetupStartPage() && !isFirstSetup) {
        mP2pSetupFlowFragment.goToWelcome();
        return;
      }
    }
    super.onBackPressed();
  }

  /**
   * Reads the last sticky AvailabilityChanged event. If none has been posted yet, the connection
   * counts as unavailable.
   */
  private boolean isConnectionAvailable() {
    ConnectionEvent.AvailabilityChanged event =
      EventBus.getDefault().getStickyEvent(ConnectionEvent.AvailabilityChanged.class);
    return event != null && event.available;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the permission request is handled. There, any result other than RESULT_OK closes the
    // app.
    if (requestCode == RuntimePermissionUtil.RESULT_REQUEST_PERMISSION) {
      switch (resultCode) {
        case RESULT_OK:
          // clear revoke flag
          Properties.removeRevokePermission(this);
          boolean isQpairOn = Properties.isQPairOn(this);

          // With setup done and QPair on, a QPairOnByUser event is posted if a connection is
          // available; otherwise PeerServiceR1 is started. Without both conditions, the setup
          // flow, if held, moves on to setup.
          if (Properties.isInitialSetupComplete(this) && isQpairOn) {
            if (isConnectionAvailable()) {
              EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUser());
            } else {
              startService(new Intent(mContext, PeerServiceR1.class));
            }
          } else {
            // go to setup.
            if (mP2pSetupFlowFragment != null) {
              mP2pSetupFlowFragment.goToSetup();
            }
          }
          break;
        default:
          // other case. close application
          finish();
          break;
      }
    }
  }
}
