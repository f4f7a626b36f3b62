/*
 * Turns a show-ticker message into a displayed ticker and handles taps on it. The static handler
 * reads a component name, a QSlide package list and a share-info intent from the message bundle.
 * It passes them to setTickerView, which picks the icon, decides mWithInform and attaches click
 * listeners, then calls show. show displays the shared TickerLayoutView and registers a
 * configuration-change receiver that repositions the ticker. The layout calls unRegisterReceiver
 * back when it finishes. getInstance must run before messages arrive, because the handler drops
 * them while the singleton is null.
 */
package com.lge.qpairticker.client;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lge.qpairticker.Logging;
import com.lge.qpairticker.R;
import com.lge.qpairticker.TickerSetting;

import java.util.ArrayList;
import java.util.List;

public class TickerMainStarter implements IUnregisterReceiver {
    public static final int MSG_SHOW_TICKER = 1;

    /**
     * Shared layout singleton, created with the application context in getInstance.
     */
    private static TickerLayoutView sTickerLayout;
    private static TickerMainStarter sTickerMainStarter;

    /**
     * mBgIcon and mViewIcon are looked up lazily in updateIconPressStatus and cached.
     */
    private ImageView mBgIcon;
    private FrameLayout mViewIcon;
    /**
     * True only when setIconImageView found an icon or QSlide packages and the app was not already
     * in front; show does nothing while it is false.
     */
    private boolean mWithInform = false;
    private IntentFilter mFilter;
    /**
     * Created on the first successful show, registered on each one, and set back to null by
     * unRegisterReceiver.
     */
    private BroadcastReceiver mRotaionReceiver;
    /**
     * Application context taken from the first getInstance call and used for all system services
     * and launches.
     */
    private static Context sContext;

    /**
     * Created during class initialization with the no-argument Handler constructor, so it is tied
     * to the Looper of the thread that first loads this class.
     */
    private static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logging.d("TickerMainStarter receive msg");
            if (null == msg) {
                Logging.d("msg is null");
                return;
            }

            final Bundle data = msg.getData();
            if (null == data) {
                Logging.d("data is null");
                return;
            }
            // A missing component name becomes "", which the later methods treat as no app. The
            // list and the intent may be null. Message codes other than MSG_SHOW_TICKER are
            // ignored.
            final String appComponetName = data.getString("extra_string_app_componet_name", "");
            final ArrayList<String> qSlidePackage = data.getStringArrayList("extra_string_qslide_package_name");
            final Intent infoIntent = data.getParcelable("extra_object_share_info_intent");

            switch (msg.what) {
                case MSG_SHOW_TICKER:
                    if (null == sTickerMainStarter) {
                        Logging.d("mTickerMainStarter is null");
                        break;
                    }
                    sTickerMainStarter.setTickerView(appComponetName, qSlidePackage, infoIntent);
                    sTickerMainStarter.show();
                    break;
            }
        }
    };

    public TickerMainStarter() {
        mWithInform = false;
        mFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        mRotaionReceiver = null;
    }

    /**
     * The first call also registers this starter as the layout's unregister callback, which links
     * the ticker's removal to dropping the configuration receiver.
     */
    public static TickerMainStarter getInstance(Context context) {
        if (null == sTickerMainStarter) {
            sContext = context.getApplicationContext();
            sTickerMainStarter = new TickerMainStarter();
            sTickerLayout = TickerLayoutView.getInstance(sContext);
            sTickerLayout.setOnUnRegisterReceiver(sTickerMainStarter);
        }
        return sTickerMainStarter;
    }

    public Handler getHandler() {
        return sHandler;
    }

    /**
     * The icon step comes first because it attaches the content view; setTouchEvent finds its
     * buttons through findViewById.
     */
    public void setTickerView(String appComponetName, ArrayList<String> QslidePackage,
                              Intent infoIntent) {
        setIconImageView(appComponetName, QslidePackage);
        setTouchEvent(appComponetName, QslidePackage, infoIntent);
    }

    public void setIconImageView(String appComponetName, ArrayList<String> QslidePackage) {
        Logging.d("appComponetName : " + appComponetName + " QslidePackage: " + QslidePackage);
        if (null == sTickerLayout) {
            Logging.d("setIconImageView / mTickerLayout is null");
            return;
        }
        // Clearing first means a request that ends with nothing to show leaves the layout empty.
        sTickerLayout.removeAllViews();

        Drawable appIcon = null;
        // An icon is used only when the name parses as a component and TickerClientDataUtils
        // reports the app as installed.
        if (!TextUtils.isEmpty(appComponetName)) {
            ComponentName componentName = ComponentName.unflattenFromString(appComponetName);
            if (TickerClientDataUtils.isInstalledApp(sContext, componentName)) {
                String appPackageName = componentName.getPackageName();
                Logging.d("appPackageName : " + appPackageName);
                appIcon = getPackageIconDrawable(appPackageName);
            }
        }

        final boolean withQslide = (null != QslidePackage && 0 < QslidePackage.size()) ? true : false;
        // Nothing is shown when there is neither an icon nor a QSlide package, or when the app is
        // already the top recent task.
        if ((null == appIcon && !withQslide) || isRunningApp(appComponetName)) {
            mWithInform = false;
            Logging.d("appIcon == null && withQslide == false");
        } else {
            Logging.d("appIcon : " + appIcon + "withQslide : " + withQslide);
            mWithInform = true;
            sTickerLayout.setIconView(appIcon, withQslide);
        }
    }

    /**
     * Returns null when there is no context, the name is empty, or the package is not found.
     */
    private Drawable getPackageIconDrawable(String packageName) {
        if (null == sContext) {
            Logging.d("mContext is null");
            return null;
        }

        final PackageManager packageManager = sContext.getPackageManager();
        Drawable iconDrawable = null;
        if (TextUtils.isEmpty(packageName)) {
            Logging.d("packageName is empty");
            return null;
        }
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            iconDrawable = packageManager.getApplicationIcon(appInfo);
        } catch (final PackageManager.NameNotFoundException e) {
            Logging.d("NameNotFoundException : " + e);
            e.printStackTrace();
        }
        return iconDrawable;
    }

    /**
     * Each guard only logs and returns. After showing, the receiver is built once and reused, and
     * it is registered on every successful show.
     */
    public void show() {
        if (null == sTickerLayout) {
            Logging.i("mTickerLayout is null");
        } else if (false == mWithInform) {
            Logging.i("not exist app!!");
        } else if (TickerSetting.isLockScreen(sContext)) {
            Logging.i("Current Screen status is Locked");
        } else {
            sTickerLayout.showTickerView();
            if (mRotaionReceiver == null) {
                mRotaionReceiver = new BroadcastReceiver() {

                    // A configuration change such as rotation calls showTickerView again, which
                    // recomputes x and y from the new display size and updates the attached
                    // window.
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        final String action = intent.getAction();
                        if (Intent.ACTION_CONFIGURATION_CHANGED.equalsIgnoreCase(action)) {
                            if (null == sTickerLayout) {
                                Logging.d("setIconImageView / mTickerLayout is null");
                            } else {
                                sTickerLayout.showTickerView();
                            }
                        }
                    }
                };
                Logging.d("mRotaionReceiver is null so create receiver");
            }

            if (mFilter == null) {
                Logging.d("mFilter is null");
            } else {
                Logging.d("registerReceiver mRotaionReceiver");
                sContext.registerReceiver(mRotaionReceiver, mFilter);
            }
        }
    }

    /**
     * Called from TickerLayoutView.finishImmediately. Clearing the field makes a repeated call
     * only log, and lets the next show create a new receiver.
     */
    @Override
    public void unRegisterReceiver() {
        if (mRotaionReceiver == null) {
            Logging.d("mRotaionReceiver is null");
        } else {
            Logging.d("unregisterReceiver RotaionReceiver");
            sContext.unregisterReceiver(mRotaionReceiver);
            mRotaionReceiver = null;
        }
    }

    /**
     * Removes the window at once, with no slide-out animation.
     */
    public void dismiss() {
        if (null == sTickerLayout) {
            Logging.i("mTickerLayout is null");
        } else {
            Logging.d("finishImmediately call dismiss");
            sTickerLayout.finishImmediately();
        }
    }

    /**
     * Only the icon frame launches apps; the handle button only slides the ticker out. A view
     * missing from the layout is skipped.
     */
    private void setTouchEvent(final String appComponetName,
                               final ArrayList<String> QslidePackage, final Intent infoIntent) {
        if (null == sTickerLayout) {
            Logging.d("mTickerLayout is null");
            return;
        }

        /* icon and handle get separate click listeners */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                updateIconPressStatus();
                startAppAndQslide(appComponetName, QslidePackage, infoIntent);
                if (null == sTickerLayout) {
                    Logging.i("mTickerLayout is null");
                    return;
                }
                // Disabling clicks before the slide-out stops further taps while the animation
                // runs.
                sTickerLayout.setClickable(false);
                sTickerLayout.reqeustfinishImmediately();
            }
        };

        View.OnClickListener dissmissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null == sTickerLayout) {
                    Logging.i("mTickerLayout is null");
                } else {
                    sTickerLayout.setClickable(false);
                    sTickerLayout.reqeustfinishImmediately();
                }
            }
        };
        Logging.d("mTickerLayout setOnClickListener clickListener" + clickListener);
        FrameLayout viewIcon = (FrameLayout) sTickerLayout
                .findViewById(R.id.p2p_ticker_view_icon);
        if (null != viewIcon) {
            viewIcon.setOnClickListener(clickListener);
        }
        ImageView handleButton = (ImageView) sTickerLayout
                .findViewById(R.id.qpair_ticker_handle_button);
        if (null != handleButton) {
            handleButton.setOnClickListener(dissmissClickListener);
        }
        // Syncs the background with the icon frame's current pressed state.
        updateIconPressStatus();
    }

    /**
     * Views are looked up again only while either one is uncached. The cache stays valid because
     * TickerLayoutView inflates its content view once and reuses it.
     */
    private void updateIconPressStatus() {
        if (null == mViewIcon || null == mBgIcon) {
            mViewIcon = (FrameLayout) sTickerLayout.findViewById(R.id.p2p_ticker_view_icon);
            mBgIcon = (ImageView) sTickerLayout.findViewById(R.id.qpair_ticker_body_button);
        }
        if (null != mViewIcon && null != mBgIcon) {
            // Copies the icon frame's pressed state onto the background image.
            if (mViewIcon.isPressed()) {
                mBgIcon.setPressed(true);
            } else {
                mBgIcon.setPressed(false);
            }
        }
    }

    /**
     * Starts the QSlide apps first, then the main app, then slides the ticker out.
     */
    public void startAppAndQslide(final String appComponetName,
                                  final ArrayList<String> QslidePackage, final Intent infoIntent) {
        Logging.d("receive click event QslidePackage: " + QslidePackage + " appComponetName : "
                + appComponetName);
        TickerStartQslide startQslide = new TickerStartQslide(sContext);

        startQslide.startQSlideApps(QslidePackage, infoIntent);
        startApp(appComponetName, infoIntent);
        if (null == sTickerLayout) {
            Logging.i("mTickerLayout is null");
        } else {
            sTickerLayout.setClickable(false);
            sTickerLayout.reqeustfinishImmediately();
        }
    }

    /**
     * Does nothing for an empty name. Otherwise it continues only when the app is installed and
     * sendIntentforStartDataShareApp returns false.
     */
    public void startApp(final String componentName, final Intent infoIntent) {
        if (TextUtils.isEmpty(componentName)) {
            Logging.d("componentName is null");
            return;
        }
        ComponentName app_componentName = ComponentName.unflattenFromString(componentName);
        if (TickerClientDataUtils.isInstalledApp(sContext, app_componentName)
                && !TickerClientDataUtils.sendIntentforStartDataShareApp(sContext,
                app_componentName,
                "com.lge.qpairticker.INFO_APP_SHARE",
                infoIntent,
                "extra_string_app_info")) {
            try {
                ActivityManager activityManager = (ActivityManager)
                        sContext.getSystemService(Context.ACTIVITY_SERVICE);

                // Searches up to 10 recent tasks for one from the same package, compared without
                // case. If it finds one, it relaunches that task's base intent and returns.
                List<ActivityManager.RecentTaskInfo> recentTaskInfo =
                        activityManager.getRecentTasks(10, 0);
                for (ActivityManager.RecentTaskInfo recentTi : recentTaskInfo) {
                    Logging.d("recentTi.id " + recentTi.id);
                    if (recentTi.baseIntent == null
                            || recentTi.baseIntent.getComponent() == null) {
                        continue;
                    }
                    if (recentTi.baseIntent.getComponent().getPackageName()
                            .equalsIgnoreCase(app_componentName.getPackageName())) {
                        Intent newIntent = recentTi.baseIntent;
                        // NEW_TASK is needed because the launch comes from the application context
                        // rather than an activity. The flags are added to the task's own intent
                        // object.
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        sContext.startActivity(newIntent);
                        Logging.d("startApp " + newIntent + "flag : " + newIntent.getFlags());
                        return;
                    }

                }
            } catch (RuntimeException e) {
                Logging.d("startApp RuntimeException");
                e.printStackTrace();
            }
            // Reached when no recent task matched or the lookup threw; falls back to the package's
            // launcher intent.
            startLaunchApp(app_componentName);
        }
    }

    /**
     * getLaunchIntentForPackage returns null for a package without a launcher activity. A
     * RuntimeException from starting the activity is logged and not rethrown.
     */
    private void startLaunchApp(ComponentName app_componentName) {

        Intent i;
        final PackageManager pm = sContext.getPackageManager();
        try {
            i = pm.getLaunchIntentForPackage(app_componentName.getPackageName());
            if (null != i) {
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                sContext.startActivity(i);
                Logging.d("startApp " + i + "flag : " + i.getFlags());
            } else {
                Logging.d("intent info is null so can not start App");
            }
        } catch (RuntimeException e) {
            Logging.e(e.toString());
        }
    }

    /**
     * Returns false when the setting disables the check or the name is empty. Otherwise it looks
     * only at the single most recent task. For "pkg/.Main", the result is true only when that
     * task's base component is in package "pkg", compared without case.
     */
    @SuppressWarnings("deprecation")
    private boolean isRunningApp(final String componentName) {
        boolean isRunning = false;
        if (!TickerSetting.isSupportedRunningAppCheck(sContext, true)) {
            Logging.d("SupportedRunningAppCheck is not Supported");
            return isRunning;
        }

        if (TextUtils.isEmpty(componentName)) {
            Logging.d("componentName is null");
            return isRunning;
        }

        ComponentName app_componentName = ComponentName.unflattenFromString(componentName);

        ActivityManager activityManager = (ActivityManager)
                sContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(1, 0);
        ActivityManager.RecentTaskInfo recentTi = recentTasks.isEmpty() ? null : recentTasks.get(0);
        if (recentTi != null && recentTi.baseIntent != null
                && recentTi.baseIntent.getComponent() != null
                && recentTi.baseIntent.getComponent().getPackageName()
                .equalsIgnoreCase(app_componentName.getPackageName())) {
            Logging.d("Client running package is same with server.");
            isRunning = true;
        }
        return isRunning;
    }
}
