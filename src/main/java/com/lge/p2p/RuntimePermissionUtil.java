/*
 * Static helpers for runtime permissions. They pick the permission list that fits the running
 * package, check grants, and turn the ungranted subset into a request array or a sorted set of
 * permission group labels. They also launch the permission-request activity and record denials the
 * user has fixed through Properties. The private getNoGrantPermissions feeds the filtering,
 * group-name and fixed-deny helpers, so all three judge grants the same way.
 */
package com.lge.p2p;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Utils;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class RuntimePermissionUtil {
    private static final String QPAIR_PACKAGE_NAME = "com.lge.p2p";

    /**
     * Used when the package name is exactly com.lge.p2p; any other package gets
     * WMAN_PERMISSIONS_LIST instead.
     */
    public static final String[] QPAIR_PERMISSIONS_LIST = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] WMAN_PERMISSIONS_LIST = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Both request codes are 0; startPermissionActivity passes RESULT_REQUEST_PERMISSION, so a
     * result handler cannot tell the two apart by code.
     */
    public static final int RESULT_REQUEST_PERMISSION = 0;
    public static final int REQUEST_QPAIR_ALL_RUNTIME_PERMISSIONS = 0;

    public static boolean overMarshmallow() {
        // True for API level 23 and above; checkSelfPermission and
        // shouldShowRequestPermissionRationale, used below, exist only from that level.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * The action is picked by Utils.IsWatchManager, and the activity's own launch intent is sent
     * along as the extra previous_activity_intent; the result comes back to the caller's
     * onActivityResult with code 0.
     */
    public static void startPermissionActivity(Activity activity) {
        String action = "com.lge.p2p.action.request_permissions";
        if (Utils.IsWatchManager(activity)) {
            action = "com.lge.wman.action.request_permissions";
        }
        Intent intent = new Intent(action);
        intent.putExtra("previous_activity_intent", activity.getIntent());
        activity.startActivityForResult(intent, RESULT_REQUEST_PERMISSION);
    }

    /**
     * Returns false at the first permission that is not granted and true otherwise, so an empty
     * array yields true.
     */
    public static boolean hasAllSelfPermissions(Context context, String[] permissions) {
        boolean has = false;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return has;
            }
        }
        has = true;
        return has;
    }

    /**
     * Same early-exit check as the overload above, but over the package-dependent list from
     * getCorePermissions.
     */
    public static boolean hasAllSelfPermissions(Context context) {
        boolean has = false;
        for (String permission : getCorePermissions(context)) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return has;
            }
        }
        has = true;
        return has;
    }

    private static String[] getCorePermissions(Context context) {
        String[] permissions = WMAN_PERMISSIONS_LIST;
        if (QPAIR_PACKAGE_NAME.equals(context.getPackageName())) {
            permissions = QPAIR_PERMISSIONS_LIST;
        }
        return permissions;
    }

    /**
     * An empty grantResults array yields true, because the loop never finds a non-granted entry.
     */
    public static boolean verifyRequestGranted(int[] grantResults) {
        boolean granted = false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return granted;
            }
        }
        granted = true;
        return granted;

    }

    private static ArrayList<String> getNoGrantPermissions(Activity activity, String[] permissions) {
        ArrayList<String> noGrantPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                noGrantPermissions.add(permission);
            }
        }
        return noGrantPermissions;
    }

    /**
     * Keeps the input order and drops granted entries, e.g. a three-item array with only the
     * second one granted gives a two-item array; when all are granted the result is an empty
     * array.
     */
    public static String[] filterOutRequestPermissions(Activity activity, String[] permissions) {
        ArrayList<String> notGrantedPermissions = getNoGrantPermissions(activity, permissions);
        String[] realRequestPermissions = new String[notGrantedPermissions.size()];
        notGrantedPermissions.toArray(realRequestPermissions);
        return realRequestPermissions;
    }

    /**
     * Each ungranted permission for which shouldShowRequestPermissionRationale returns false is
     * recorded as a fixed denial before the count is read, so the count includes what this call
     * recorded.
     */
    public static boolean hasUserFixedDeny(Activity activity, String[] permissions) {
        ArrayList<String> denyPermissions = new ArrayList<>();
        denyPermissions.addAll(getNoGrantPermissions(activity, permissions));
        if (denyPermissions.size() > 0) {
            for (int i = 0; i < denyPermissions.size(); i++) {
                if (!activity.shouldShowRequestPermissionRationale(denyPermissions.get(i))) {
                    Properties.setUserDenyFixedPermission(activity, denyPermissions.get(i));
                }
            }
        }
        // The answer comes from Properties' count for the given permissions, read only after the
        // recording loop has run.
        return Properties.getUserDenyFixedPermissionSize(activity, permissions) > 0;
    }

    /**
     * Looks up the permission, then its group, and returns that group's localized label; an
     * unknown name is rethrown as IllegalArgumentException.
     */
    public static CharSequence getPermissionGroupName(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        try {
            PermissionInfo pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            PermissionGroupInfo gi = pm.getPermissionGroupInfo(pi.group, PackageManager.GET_META_DATA);
            return gi.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Set<String> getNoGrantedPermissionGroups(Activity activity, String[] permissions) {
        ArrayList<String> noGrantedPermissions = getNoGrantPermissions(activity, permissions);
        // TreeSet sorts the labels and merges duplicates, so two ungranted permissions in the same
        // group add one name.
        Set<String> groupNames = new TreeSet<>();
        for (String p : noGrantedPermissions) {
            groupNames.add((String) getPermissionGroupName(activity, p));
        }
        return groupNames;
    }
}
