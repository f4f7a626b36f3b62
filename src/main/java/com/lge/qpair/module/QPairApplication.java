/*
 * Sets up the application by extending the inherited module and policy lists with QPair-specific
 * entries. Both lists are built once in the constructor and exposed read-only through getModules
 * and getPolicies. Module registration and unregistration run only in the process named by
 * main_process_name, so other processes of the app skip them. onCreate also enables fragment debug
 * logging and persistent logs on builds whose tags contain debug.
 */
package com.lge.qpair.module;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.lge.p2p.R;
import com.lge.p2p.module.IModule;
import com.lge.p2p.module.IPolicy;
import com.lge.p2p.module.ModularizedApplication;
import com.lge.p2p.ui.notification.NotifierLifeCycle;
import com.lge.p2p.utils.Logging;
import com.lge.qpair.policy.AppBrandPolicy;
import com.lge.qpair.policy.QPairBluetoothUuidPolicy;
import com.lge.qpair.policy.QPairPropertyAuthorityPolicy;
import com.lge.qpair.policy.QPairSetupDeviceNamePolicy;
import com.lge.qpair.policy.QPairVersionPolicy;
import com.lge.qpair.policy.TabletRestrictionPolicy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QPairApplication extends ModularizedApplication {

    private final Collection<IModule<?>> mModules;
    private final Collection<IPolicy> mPolicies;

    public QPairApplication() {
        // The inherited modules are copied first so the added ones follow them. The result is
        // wrapped unmodifiable, so every module must be added in this constructor.
        Collection<IModule<?>> modules = new ArrayList<>(super.getModules());
        modules.add(new NotifierLifeCycle());
        modules.add(new ToastModule());
        modules.add(new TurnOffPeerModule());
        modules.add(new QPairStateModule());
        mModules = Collections.unmodifiableCollection(modules);

        Collection<IPolicy> polices = new ArrayList<>(super.getPolicies());
        polices.add(new AppBrandPolicy());
        polices.add(new QPairVersionPolicy());
        polices.add(new QPairBluetoothUuidPolicy());
        polices.add(new QPairPropertyAuthorityPolicy());
        // This policy alone is given the application instance itself.
        polices.add(new QPairSetupDeviceNamePolicy(this));
        polices.add(new TabletRestrictionPolicy());
        mPolicies = Collections.unmodifiableCollection(polices);

        Logging.setTag("QPAIR");
    }

    @Override
    protected Collection<IModule<?>> getModules() {
        return mModules;
    }

    @Override
    public Collection<IPolicy> getPolicies() {
        return mPolicies;
    }

    @Override
    protected void registerModules() {
        if (isQPairProcess()) {
            super.registerModules();
        }
    }

    @Override
    protected void unregisterModules() {
        if (isQPairProcess()) {
            super.unregisterModules();
        }
    }

    /**
     * Returns true only when the first running process with the main process name has this
     * process's pid. If no entry has that name, it logs an error and returns false, so modules
     * stay unregistered.
     */
    private boolean isQPairProcess() {
        List<RunningAppProcessInfo> infoList = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        for (RunningAppProcessInfo info : infoList) {
            // The first matching name decides the result; later entries are not examined.
            if (getString(R.string.main_process_name).equals(info.processName)) {
                return Process.myPid() == info.pid;
            }
        }
        Logging.e("No main QPair process. This won't work.");
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setLogMode();
    }

    private void setLogMode() {
        // A substring check, so any tag containing debug enables both fragment debug logging and
        // persistent logging.
        boolean debug = Build.TAGS.contains("debug");
        FragmentManager.enableDebugLogging(debug);
        Logging.enablePersistentLog(debug);
    }

}
