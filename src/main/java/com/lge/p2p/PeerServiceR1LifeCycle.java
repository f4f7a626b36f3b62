/*
 * Starts or stops PeerServiceR1 in response to application and user events, and on watch-manager
 * builds it also starts PeerServiceR1RevokeStarterService. Stops are requested by sending the
 * service a start intent with STOP_PEERSERVICE_EXTRA_BOOLEAN, so it broadcasts off before calling
 * stopSelf. Application termination is the exception and calls stopService directly. mContext is
 * set only by ApplicationCreated, so the other handlers depend on that event having arrived first.
 */
package com.lge.p2p;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lge.p2p.connection.IConnection;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.ApplicationTerminated;
import com.lge.p2p.module.Modules;
import com.lge.p2p.module.Policies;
import com.lge.p2p.module.PrivateModule;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.Utils;

import java.util.List;

public class PeerServiceR1LifeCycle extends PrivateModule {
    /**
     * The application context from ApplicationCreated, and null until that event is delivered.
     */
    private Context mContext;

    public void onEvent(ApplicationCreated applicationCreated) {
        mContext = applicationCreated.application;
        if (Properties.isQPairOn(mContext)) { // PeerService R1 and R2
            // check mos environment
            if (RuntimePermissionUtil.overMarshmallow() && Utils.IsWatchManager(mContext)) {
                // WatchManager && OS >= M
                if (!RuntimePermissionUtil.hasAllSelfPermissions(mContext)) { // M permission not allow
                    Logging.d("MOS Permission not granted.");
                    return;
                }
            }

            // otherwise start the services
            Logging.i("start PeerServiceR1");
            mContext.startService(
                    new Intent(applicationCreated.application, PeerServiceR1.class));
            if (Utils.IsWatchManager(mContext)) {
                Logging.i("start PeerServiceR1RevokeStarterService");
                mContext.startService(
                        new Intent(applicationCreated.application, PeerServiceR1RevokeStarterService.class));
            }
        }
    }

    public void onEvent(ApplicationTerminated applicationTerminated) {
        Context context = applicationTerminated.application;
        // Stopping directly skips the stop branch in onStartCommand. The service's onDestroy still
        // broadcasts off.
        context.stopService(
                new Intent(applicationTerminated.application, PeerServiceR1.class));
    }

    public void onEvent(PeerServiceEvent.QPairOnByUserAfterSaved qPairOnByUserAfterSaved) {
        // Every AuthorizationPolicy must approve, and the first refusal returns before the
        // receiver is enabled or the connection is forced on. With no policies registered, the
        // method proceeds.
        for (AuthorizationPolicy authorizationPolicy : Policies.getPolicies(mContext, AuthorizationPolicy.class)) {
            if (!authorizationPolicy.isAuthorized()) {
                Logging.e("is Not Authorized");
                return;
            }
        }

        // The receiver is enabled and the connection module forced on before the service start, so
        // the connection is already on when onStartCommand runs.
        AutoOnOffReceiver.setEnabled(mContext, true);
        Modules.getModuleInterface(mContext, IConnection.class).forceOn();

        Logging.i("start PeerServiceR1");
        mContext.startService(
                new Intent(mContext, PeerServiceR1.class));
        if (Utils.IsWatchManager(mContext)) {
            Logging.i("start PeerServiceR1RevokeStarterService");
            mContext.startService(
                    new Intent(mContext, PeerServiceR1RevokeStarterService.class));
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onEvent(PeerServiceEvent.QPairOffByUser qPairOffByUser) {
        // The receiver is disabled first, then the service is asked to stop itself through the
        // stop extra.
        AutoOnOffReceiver.setEnabled(mContext, false);
        mContext.startService(
                new Intent(mContext, PeerServiceR1.class)
                        .putExtra(PeerServiceR1.STOP_PEERSERVICE_EXTRA_BOOLEAN, true));

        if (Utils.IsWatchManager(mContext)) {
            if (RuntimePermissionUtil.overMarshmallow()) {
                // On Marshmallow or later watch-manager builds, each app task is checked by its
                // top activity, or its base intent's component when there is no top activity. The
                // check uses the printed component string, and a task is finished and removed
                // unless that string contains "DialogActivity" or "ui.main.MainActivity".
                ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = mActivityManager.getAppTasks();
                Logging.d("Task Size = ", tasks.size());
                for (ActivityManager.AppTask task : tasks) {
                    ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                    String taskName = String.valueOf(taskInfo.topActivity != null
                            ? taskInfo.topActivity : taskInfo.baseIntent.getComponent());
                    Logging.d(taskName);
                    if (!taskName.contains("DialogActivity") && !taskName.contains("ui.main.MainActivity")) {
                        task.finishAndRemoveTask();
                    }
                }
            }
        }
    }

    /**
     * Starts the same services as the user-initiated path, but without the authorization check,
     * the receiver enabling or the forced connection.
     */
    public void onEvent(PeerServiceEvent.QPairOn event) {
        Logging.i("start PeerServiceR1");
        mContext.startService(
                new Intent(mContext, PeerServiceR1.class));
        if (Utils.IsWatchManager(mContext)) {
            Logging.i("start PeerServiceR1RevokeStarterService");
            mContext.startService(
                    new Intent(mContext, PeerServiceR1RevokeStarterService.class));
        }
    }

    /**
     * Stops through the extra, so the service broadcasts off. Unlike QPairOffByUser, this leaves
     * AutoOnOffReceiver and the app tasks untouched.
     */
    public void onEvent(PeerServiceEvent.QPairOff event) {
        Logging.i("stop PeerServiceR1");
        mContext.startService(
                new Intent(mContext, PeerServiceR1.class)
                        .putExtra(PeerServiceR1.STOP_PEERSERVICE_EXTRA_BOOLEAN, true));
    }
}
