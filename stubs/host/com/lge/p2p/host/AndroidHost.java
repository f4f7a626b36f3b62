// Host stand-in for Android's activity/service manager: Robolectric only records starts, stops and
// binds; run() acts on them against the manifest, one instance per service, and hands an activity's
// result back to its caller. Call it after each action.
package com.lge.p2p.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lge.p2p.device.DeviceMgr;
import com.lge.p2p.files.FileManager;
import com.lge.p2p.transport.ConnectionStatus;
import com.lge.p2p.transport.ConnectionStatusManager;
import com.lge.p2p.transport.bluetooth.Bluetooth;
import com.lge.p2p.transport.bluetooth.BluetoothManager;
import com.lge.p2pclients.tethering.action.TetheringAction;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AndroidHost {
    /** Running services by class name. */
    public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Launched activities, in order. */
    public static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final Set<String> started = new HashSet<>();
    private static final List<Bind> binds = new ArrayList<>();
    private static final Map<List<Object>, IBinder> binders = new HashMap<>();
    /** Activities started for a result: their caller and the intent it sent. */
    private static final Map<Activity, Object[]> callers = new HashMap<>();
    private static int startId;
    private static Application process; // the app of this run, once started
    private static Set<Thread> threads = Set.of(); // those before it

    private static final class Bind {
        Intent intent; ServiceConnection conn; int flags; String name; boolean up;
    }

    private AndroidHost() {}

    /** The running instance of a service, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    /** Whether the app has sent a broadcast with that action; its threads add to the list as it is read. */
    public static boolean broadcast(String action) {
        for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) if (action.equals(i.getAction())) return true;
        return false;
    }

    /** Does what Android would for everything recorded, idling the main looper, until nothing is left. */
    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication sa = shadowOf(app);
        for (boolean busy = true; busy; ) {
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (String name : services.keySet()) {
                ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
                r.service = new ComponentName(app, name);
                r.started = started.contains(name);
                running.add(r);
            }
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(running); // as getRunningServices tells
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent i;
            while ((i = sa.getNextStartedService()) != null) {
                String name = resolve(i, false);
                if (name == null) continue;
                busy = true;
                ServiceController<? extends Service> c = services.containsKey(name) ? services.get(name) : create(name, i);
                started.add(name);
                ReflectionHelpers.setField(shadowOf(c.get()), "selfStopped", false);
                c.withIntent(i).startCommand(0, ++startId);
            }
            while ((i = sa.getNextStoppedService()) != null) {
                String name = resolve(i, false);
                busy |= name != null && started.remove(name) && settle(name);
            }
            for (String name : new ArrayList<>(started)) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    started.remove(name);
                    busy |= settle(name);
                }
            }
            for (Bind b : new ArrayList<>(binds)) {
                ServiceController<? extends Service> c = services.get(b.name);
                if (b.up || c == null && (b.flags & Context.BIND_AUTO_CREATE) == 0) continue;
                if (c == null) c = create(b.name, b.intent);
                Service s = c.get();
                IBinder binder = binders.computeIfAbsent(List.of(b.name, new Intent.FilterComparison(b.intent)),
                        k -> s.onBind(b.intent));
                b.up = busy = true;
                b.conn.onServiceConnected(new ComponentName(app, b.name), binder);
            }
            while ((i = sa.getNextStartedActivity()) != null) {
                String name = resolve(i, true);
                if (name == null) continue;
                busy = true;
                // Every launched activity finishes, whatever its task. Android applies this flag
                // only together with FLAG_ACTIVITY_NEW_TASK, and then clears only the target task.
                if ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> a : activities) a.get().finish(); // a new task
                }
                Activity caller = activities.isEmpty() || requestCode(i) < 0 ? null : top();
                for (ActivityController<? extends Activity> a : activities) {
                    // Covered activities are only paused, never stopped. Android stops an activity
                    // once another covers it; here, when one comes back on top, it just resumes.
                    if (a.get().isResumed()) a.pause(); // covered by the new one
                }
                // a copy: building the activity sets its component, and the record of the sent intent must not change
                ActivityController<? extends Activity> c = Robolectric.buildActivity(load(name, Activity.class), new Intent(i)).create();
                if (c.get().isFinishing()) { // finished in onCreate: Android neither starts nor resumes it
                    c.destroy();
                    continue;
                }
                c.start().postCreate(null).resume().visible();
                activities.add(c);
                if (caller != null) callers.put(c.get(), new Object[] {caller, i});
            }
            for (ActivityController<? extends Activity> a : new ArrayList<>(activities)) {
                if (a.get().isFinishing()) {
                    if (a.get().isResumed()) a.pause();
                    a.stop().destroy();
                    activities.remove(a);
                    busy = true;
                    Object[] r = callers.remove(a.get()); // the result goes back to the caller
                    if (r != null && !((Activity) r[0]).isFinishing()) {
                        shadowOf((Activity) r[0]).receiveResult((Intent) r[1], shadowOf(a.get()).getResultCode(),
                                shadowOf(a.get()).getResultIntent());
                    }
                }
            }
            if (!activities.isEmpty() && !top().isFinishing() && !top().isResumed()) { // on top again
                activities.get(activities.size() - 1).resume();
                busy = true;
            }
        }
    }

    private static Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** Called by HostContextShadow for Context.bindService. */
    static boolean bind(Intent intent, ServiceConnection conn, int flags) {
        Bind b = new Bind();
        b.name = resolve(intent, false);
        if (b.name == null) return false;
        b.intent = new Intent(intent);
        b.conn = conn;
        b.flags = flags;
        binds.add(b);
        return true;
    }

    /** Called by HostContextShadow for Context.unbindService. */
    static void unbind(ServiceConnection conn) {
        for (Bind b : new ArrayList<>(binds)) {
            if (b.conn == conn) {
                binds.remove(b);
                settle(b.name);
            }
        }
    }

    /** A new process: the manifest's Application is created after reset(). */
    public static Application start() {
        return start(false);
    }

    /** The same on a tablet (no telephony), whose role is set before the app reads it. */
    public static Application start(boolean tablet) {
        threads = Thread.getAllStackTraces().keySet();
        reset();
        if (tablet) {
            ShadowSystemProperties.override("ro.build.characteristics", "tablet");
            ShadowSystemProperties.override("ro.product.manufacturer", "lge");
            ShadowBuild.setManufacturer("lge");
        }
        // A thread left from an earlier run may hold this lock and wait for the Application.
        Application app;
        synchronized (BluetoothAdapter.class) {
            app = RuntimeEnvironment.getApplication();
        }
        if (tablet) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        } else { // a phone sends and receives text messages
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        }
        HeadsetClientShadow.attach(BluetoothAdapter.getDefaultAdapter()); // the Bluetooth stack's headset profiles
        return process = app;
    }

    /** The process ends (a test's @After): the stand-ins' links drop, the app's Bluetooth side turns off, and
     *  what each sets off runs out here and not in the next run; no thread of it may outlive it. */
    public static void end() throws InterruptedException {
        StandInPeer.dropAll();
        runOut();
        if (process != null) BluetoothManager.getInstance(process).onSwitch(false);
        runOut(); // its closed links' readers wake late and may listen or connect again
        process = null;
    }

    /** Waits for the app's link threads to end, then for what they set off. */
    private static void runOut() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!threads.contains(t) && t.getName().matches("P2P.*|ConnectThread")) t.join(1000);
        }
        StandInPeer.settle(() -> false);
    }

    /** A new process: clears the host, the stand-ins in range and the app's statics; call before the app starts. */
    public static void reset() {
        services.clear();
        activities.clear();
        started.clear();
        binds.clear();
        binders.clear();
        callers.clear();
        StandInPeer.clear();
        // emptied in place: static finals of the app keep the bus
        EventBus bus = EventBus.getDefault();
        for (String map : new String[] {"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            ((Map<?, ?>) ReflectionHelpers.getField(bus, map)).clear();
        }
        try { // and its main-thread poster, whose message the last run's looper dropped
            ReflectionHelpers.setField(bus, "mainThreadPoster", ReflectionHelpers.callConstructor(
                    Class.forName("de.greenrobot.event.HandlerPoster"), ReflectionHelpers.ClassParameter.from(EventBus.class, bus),
                    ReflectionHelpers.ClassParameter.from(Looper.class, Looper.getMainLooper()),
                    ReflectionHelpers.ClassParameter.from(int.class, 10)));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setStaticField(BluetoothManager.class, "sManager", null);
        ReflectionHelpers.setStaticField(Bluetooth.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DeviceMgr.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FileManager.class, "sIsSending", false);
        ReflectionHelpers.setStaticField(TetheringAction.class, "sInstance", null);
        ConnectionStatusManager.getInstance().setBluetoothStatus(ConnectionStatus.STATUS_NONE);
    }

    /** Destroys a service that is neither started nor bound with BIND_AUTO_CREATE; true if it did. */
    private static boolean settle(String name) {
        ServiceController<? extends Service> c = services.get(name);
        if (c == null || started.contains(name)) return false;
        for (Bind b : binds) {
            if (b.name.equals(name) && (b.flags & Context.BIND_AUTO_CREATE) != 0) return false;
        }
        // Destroyed without onUnbind, which Android calls for each bound intent before onDestroy.
        c.destroy();
        services.remove(name);
        binders.keySet().removeIf(k -> k.get(0).equals(name));
        for (Bind b : binds) {
            if (b.up && b.name.equals(name)) {
                b.up = false; // reconnects when the service runs again
                b.conn.onServiceDisconnected(new ComponentName(RuntimeEnvironment.getApplication(), name));
            }
        }
        return true;
    }

    private static ServiceController<? extends Service> create(String name, Intent intent) {
        ServiceController<? extends Service> c = Robolectric.buildService(load(name, Service.class), intent).create();
        services.put(name, c);
        return c;
    }

    /** The class name of this app's component the intent resolves to, or null. */
    private static String resolve(Intent intent, boolean activity) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = activity ? app.getPackageManager().resolveActivity(intent, 0)
                : app.getPackageManager().resolveService(intent, 0);
        String name = ri == null ? null : activity ? ri.activityInfo.name : ri.serviceInfo.name;
        if (name == null) System.err.println("host: nothing in the manifest for " + intent);
        return name;
    }

    /** The request code an activity was started with; -1 without a result. */
    private static int requestCode(Intent intent) {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Object target = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return ReflectionHelpers.getField(target, "requestCode");
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
