/*
 * Collects static helpers for a messaging app, with no state beyond the two static lookup maps
 * near the end. Attachment part names travel as RFC 2047 encoded words:
 * convertToPartNameEncodingType picks the charset and transfer encoding, convertToPartName
 * decodes, and encodeQuotedPrintable and the two Base64 helpers build such words. startAnyActivity
 * launches an intent and, when nothing can run it for certain packages, hands off to
 * startEnableSettingsApp, which offers that package's settings screen. The ringtone helpers keep a
 * notification sound uri and an external file path in default shared preferences and resolve one
 * to the other through MediaStore.
 */
package com.lge.p2p.msg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lge.p2p.msg.R;
import com.lge.p2p.msg.mms.pdu.Base64;
import com.lge.p2p.msg.mms.pdu.QuotedPrintable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    public static final String GALLERY_PACKAGE = "com.android.gallery3d";
    public static final int GALLERY_INVALID_VER = -1;
    /**
     * Gallery versionCode at or above which startAnyActivity starts a request code of 100000
     * without waiting for a result.
     */
    public static final int GALLERY_SUPPORT_FLOATING_VER = 60000000;
    public static final String ACTION_SAVE = "com.lge.gallery.action.SAVE_URI";

    public static final int MAX_IMAGE_WIDTH = 640;
    public static final int MAX_IMAGE_HEIGHT = 480;
    public static final int MAX_SLDIE = 640;

    /* Part Name encoding Type */
    public static final String UTF8B  = "=?UTF-8?B?";
    /**
     * Prefixes are upper case because convertToPartNameEncodingType upper-cases the name before
     * matching, so "=?utf-8?b?" also matches.
     */
    public static final String UTF8Q = "=?UTF-8?Q?";
    public static final String EUCKRB = "=?EUC-KR?B?";
    public static final String EUCKRQ = "=?EUC-KR?Q?";

    /**
     * Values 1 to 4 also index the prefix array in convertToPartName, so their order must stay
     * aligned with that array.
     */
    public static final int ENCODING_NONE = 0;
    public static final int UTF8_ENCODINGB = 1;
    public static final int UTF8_ENCODINGQ = 2;
    public static final int EUCKR_ENCODINGB = 3;
    public static final int EUCKR_ENCODINGQ = 4;

    // Notification Ringtone
    public static final String TAG_NOTIFICATION_RINGTONE = "pref_key_ringtone";
    public static final String TAG_NOTIFICATION_RINGTONE_EXTERNAL = "pref_key_ringtone_external";
    public static final String DEFAULT_NOTIFICATION_SOUND_STR = "content://settings/system/notification_sound";

    /**
     * Looks for each prefix anywhere in the upper-cased name, in the fixed order UTF-8 B, UTF-8 Q,
     * EUC-KR B, EUC-KR Q, and returns the first hit. A name holding both a UTF-8 B word and an
     * EUC-KR word is typed UTF8_ENCODINGB. A null name throws NullPointerException.
     */
    public static int convertToPartNameEncodingType(String fileName) {
        int encoding_type;
        String fileNameUpperCase;

        fileNameUpperCase = fileName.toUpperCase();

        if(fileNameUpperCase.contains(UTF8B)) {
            encoding_type = UTF8_ENCODINGB;
        } else if(fileNameUpperCase.contains(UTF8Q)) {
            encoding_type = UTF8_ENCODINGQ;
        } else if(fileNameUpperCase.contains(EUCKRB)) {
            encoding_type = EUCKR_ENCODINGB;
        } else if(fileNameUpperCase.contains(EUCKRQ)) {
            encoding_type = EUCKR_ENCODINGQ;
        } else {
            encoding_type = ENCODING_NONE;
        }

        return encoding_type;
    }

    /**
     * Decodes an RFC 2047 style name such as "=?UTF-8?B?YWJj?=" into "abc". The text between the
     * prefix and the next "?=" is taken as the payload. The encoded word may start anywhere in the
     * name: the text before it is kept, and the text after its "?=" is converted on its own, as a
     * long name comes in several encoded words. A name with ENCODING_NONE is returned unchanged.
     */
    public static String convertToPartName(String fileName) throws UnsupportedEncodingException {
        int encoding_type = convertToPartNameEncodingType(fileName);
        String encodingType = "";
        int last;

        if (encoding_type == ENCODING_NONE) {
            return fileName;
        }
        // Index 0 is never read because ENCODING_NONE has already returned.
        String prefix = new String[] {null, UTF8B, UTF8Q, EUCKRB, EUCKRQ}[encoding_type];
        // The start is found in the upper-cased copy but used on the original string, which works
        // while upper-casing keeps the length unchanged, as it does for the ASCII prefixes.
        int first = fileName.toUpperCase().indexOf(prefix);
        // The search for "?=" starts after the prefix, so the "?" inside the prefix itself is not
        // taken as the end. With no terminator the payload runs to the end of the name and rest
        // stays empty.
        last = fileName.indexOf("?=", first + prefix.length());
        if (last < 0) {
            last = fileName.length();
        }
        // Example: "x=?UTF-8?B?YWJj?=.txt" gives head "x", payload "YWJj" decoded to "abc", and
        // rest ".txt". That rest has no prefix and comes back unchanged, so the result is
        // "xabc.txt".
        String head = fileName.substring(0, first);
        // White space between two encoded words is not part of the name.
        String rest = last < fileName.length()
                ? convertToPartName(fileName.substring(last + 2).replaceFirst("^\\s+(?==\\?)", "")) : "";
        fileName = fileName.substring(first + prefix.length(), last);
        switch(encoding_type) {
            case UTF8_ENCODINGB:
                encodingType = "utf-8";
                // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
                fileName = new String(Base64.decodeBase64(fileName.getBytes(encodingType)));
                break;

            case UTF8_ENCODINGQ:
                encodingType = "utf-8";
                // A null result from the decoder turns this word into an empty string instead of
                // throwing, but head and rest are still kept.
                if(QuotedPrintable.decodeQuotedPrintable(fileName.getBytes(encodingType)) ==null) {
                    fileName = "";
                    break;
                } else {
                fileName = new String(QuotedPrintable.decodeQuotedPrintable(fileName.getBytes(encodingType)));
                }
                break;

            case EUCKR_ENCODINGB:
                encodingType = "euc-kr";
                try {
                    // The decoded bytes are read as EUC-KR. If that charset is missing, the
                    // exception is only printed and the still-encoded payload is returned.
                    fileName = new String(Base64.decodeBase64(fileName.getBytes()), encodingType);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case EUCKR_ENCODINGQ:
                encodingType = "euc-kr";
                if(QuotedPrintable.decodeQuotedPrintable(fileName.getBytes()) ==null) {
                    fileName = "";
                    break;
                } else {
                    try {
                        fileName = new String(QuotedPrintable.decodeQuotedPrintable(fileName.getBytes()), encodingType);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        return head + fileName + rest;
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Builds one Q encoded word in which every byte of the base name is written as "=XX", ASCII
     * letters included. The extension goes after them without escaping, inside the closing "?=".
     * Example: "ab.txt" with "utf-8" gives "=?UTF-8?Q?=61=62.txt?=". A cs other than "utf-8" or
     * "euc-kr" returns null.
     */
    public static final String encodeQuotedPrintable(String src, String cs) {
        if (null == src) return null;
        StringBuilder buffer = new StringBuilder();
        byte[] bytes = null;

        // src must contain a '.': without one lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. Only the last dot splits, so "a.b.txt" keeps "a.b" as
        // the base.
        String tempName = src.substring(0, src.lastIndexOf("."));
        String Ext = src.substring(src.lastIndexOf("."), src.length());

        if("utf-8".equals(cs)) {
            // getBytes() uses the default charset, which is UTF-8 on Android.
            bytes = tempName.getBytes();
            buffer.append("=?UTF-8?Q?");
        } else if("euc-kr".equals(cs)) {
            try {
                bytes = tempName.getBytes("euc-kr");
                buffer.append("=?EUC-KR?Q?");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (bytes==null ) {
            return null;
        }

        for(int i = 0; i < bytes.length; ++i) {
            byte b = bytes[i];
            buffer.append("=");
            //convert byte to hex digit and write to output
            buffer.append(HEX_DIGITS[(b >>> 4) & 0x0f]);
            buffer.append(HEX_DIGITS[b & 0x0f]);
        }
        buffer.append(Ext);
        buffer.append("?=");

        return buffer.toString();
    }

    /**
     * True on API level 19 and above.
     */
    public static boolean isKK_Version() {
        boolean KK = false;
        if (Build.VERSION.SDK_INT >= 19) {
            KK = true;
        }
        return KK;
    }

    /**
     * True only when the package is installed with versionCode at least 100000023. A missing
     * package gives false, because NameNotFoundException is swallowed. The next four methods
     * follow the same pattern with their own package and threshold.
     */
    public static boolean isImage_Attach(Context context){
        boolean Valid=false;
        String packageName;
        int version_code;
        packageName = "com.android.gallery3d";
        version_code = 100000023;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                                                                packageName,
                                                                PackageManager.GET_META_DATA);

            int versionNumber = pi.versionCode;
            if(version_code < versionNumber){
                Valid = true;
            }else if(version_code == versionNumber){
                Valid = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Valid;
    }

    /**
     * Threshold 40500018 for the video player package; equal counts as supported.
     */
    public static boolean isVideo_Attach_JB(Context context){
        boolean Valid=false;
        String packageName;
        int version_code;
        packageName = "com.lge.videoplayer";
        version_code = 40500018; //JB_Version

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                                                                packageName,
                                                                PackageManager.GET_META_DATA);

            int versionNumber = pi.versionCode;
            if(version_code < versionNumber){
                Valid = true;
            }else if(version_code == versionNumber){
                Valid = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Valid;
    }

    /**
     * Threshold 40300019 for the music package; a lower or absent install returns false.
     */
    public static boolean isAudio_Attach_JB(Context context){
        boolean Valid=false;
        String packageName;
        int version_code;
        packageName = "com.lge.music";
        version_code = 40300019; //JB_Version

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                                                                packageName,
                                                                PackageManager.GET_META_DATA);

            int versionNumber = pi.versionCode;
            if(version_code < versionNumber){
                Valid = true;
            }else if(version_code == versionNumber){
                Valid = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Valid;
    }

    /**
     * Same video package as isVideo_Attach_JB with the higher threshold 40600018, so a version
     * between the two passes only the JB check.
     */
    public static boolean isVideo_Attach_KK(Context context){
        boolean Valid=false;
        String packageName;
        int version_code;
        packageName = "com.lge.videoplayer";
        version_code = 40600018;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                                                                packageName,
                                                                PackageManager.GET_META_DATA);

            int versionNumber = pi.versionCode;
            if(version_code < versionNumber){
                Valid = true;
            }else if(version_code == versionNumber){
                Valid = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Valid;
    }

    /**
     * Threshold 40500012 for the music package.
     */
    public static boolean isAudio_Attach_KK(Context context){
        boolean Valid=false;
        String packageName;
        int version_code;
        packageName = "com.lge.music";
        version_code = 40500012; //KK_Version

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                                                                packageName,
                                                                PackageManager.GET_META_DATA);

            int versionNumber = pi.versionCode;
            if(version_code < versionNumber){
                Valid = true;
            }else if(version_code == versionNumber){
                Valid = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Valid;
    }

    /**
     * Reads the build characteristics property, which defaults to "NOT_TABLET" when unset, and
     * needs the exact value "tablet". The context is not used.
     */
    public static boolean isTablet(Context context) {
        String deviceType = SystemProperties.get("ro.build.characteristics", "NOT_TABLET");
        boolean bRet = false;
        if (deviceType.equals("tablet")) {
            bRet = true;
            Log.v(TAG, "tablet");
        }
        return bRet;
    }

    /**
     * The cursor must already be on a row with an "m_type" column, and also a "type" column when
     * m_type is 0. Example: an SMS row with type 2 becomes 2, which is neither 130 nor 132, so it
     * returns true. A row with m_type 132 returns false. A null cursor returns false.
     */
    public static boolean isOutDisplayType(Cursor c) {
        boolean bRet = false;
        if (c != null) {
            int type = c.getInt(c.getColumnIndex("m_type"));
            Log.i(TAG, "m_type = " + type);
            // m_type is 0 for SMS rows; fall back to the SMS box type (1 = inbox)
            if (type == 0) {
                type = c.getInt(c.getColumnIndex("type"));
                if (type == 1) {
                    return false;
                }
            }
            // An SMS type carried into here can never equal 130 or 132, so every SMS row other
            // than inbox ends up true.
            if (type != 132 && type != 130) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Instance method with the same 130/132 test as the cursor version, without the SMS fallback,
     * so 0 returns true here.
     */
    public boolean isOutDisplayType(int type) {
        boolean bRet;
        if (type != 132 && type != 130) {
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Compares against the current time truncated to the whole minute. It is true when date is in
     * the past or at least min minutes ahead. Example: at 10:05:30, now is 10:05:00; a date of
     * 10:08:00 with min 3 gives diff 180000, which is not below 180000, so it is true. A date of
     * 10:07:00 gives false.
     */
    public boolean isValidTime(long date, int min) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long now = cal.getTimeInMillis();
        long diff = date - now;
        Log.v(TAG, "sendDate = " + date + ", now = " + now);
        return diff >= min * 60 * 1000 || diff < 0;
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the same
     * ones an implicit startActivity can reach. A null context or intent gives false without
     * querying.
     */
    public static boolean isCallable(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "isCallable method not available");
            return false;
        }

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        Log.v(TAG, "[LGE] isCallable()/Check if [" + intent + "] exists");

        boolean result = false;
        if (list.size() > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Returns the gallery package versionCode, or GALLERY_INVALID_VER (-1) when that package is
     * not installed, which makes the comparison in startAnyActivity fail.
     */
    public static int getGalleryVersionCode(Context context) {
        int ret = CommonUtil.GALLERY_INVALID_VER;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(GALLERY_PACKAGE, 0);
            ret = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * Returns true once an activity was started. A callbackValue of -1, or a non-Activity context,
     * starts plainly; otherwise startActivityForResult uses callbackValue as the request code.
     * When launching fails and useToastForException is set, intents aimed at one of four listed
     * packages go to startEnableSettingsApp; all others show a toast.
     */
    public static boolean startAnyActivity(Context context, Intent intent, int callbackValue,
                                                boolean useToastForException) {
        boolean retVal = true;
        try {
            // Resolution is checked first, so an unresolvable intent fails quietly here.
            // ActivityNotFoundException stays caught for a failure at start time.
            if (isCallable(context, intent)) {
                if (context instanceof Activity && callbackValue != -1) {
                    Log.d(TAG, "startAnyActivity() noga : startAnyActivity : getGalleryVersionCode(context)" + getGalleryVersionCode(context));
                    Log.d(TAG, "startAnyActivity() noga : GALLERY_SUPPORT_FLOATING_VER : " + GALLERY_SUPPORT_FLOATING_VER);



                    // Example: a gallery at versionCode 60000000 with callbackValue 100000 is
                    // started without a result. With gallery version -1 the same call goes through
                    // startActivityForResult.
                    if (getGalleryVersionCode(context) >= GALLERY_SUPPORT_FLOATING_VER && callbackValue == 100000) {
                        Log.d(TAG, "startAnyActivity() noga : startActivity");
                        context.startActivity(intent);
                    } else {
                        Log.d(TAG, "startAnyActivity() noga : startActivityForResult, callbackValue : " + callbackValue);
                        ((Activity) context).startActivityForResult(intent, callbackValue);
                    }
                } else {
                    context.startActivity(intent);
                }
            } else {
                retVal = false;
            }
        } catch (ActivityNotFoundException e) {
            retVal = false;
        } catch (NullPointerException e) {
            retVal = false;
        }
        if (retVal == false && useToastForException) {
            String componentName = null;
            // Only explicit intents carry a component, so an implicit intent always takes the
            // toast branch.
            if (intent.getComponent() != null) {
                componentName = intent.getComponent().getPackageName();
            }

            if (componentName != null
                    && ("com.lge.voicerecorder".equals(componentName)
                    || "com.android.soundrecorder".equals(componentName)
                    || "com.lge.music".equals(componentName)
                    || "com.android.calendar".equals(componentName))) {
                //restore app execution.
                startEnableSettingsApp(context, intent);
            } else {
            Toast.makeText(context, R.string.p2pmsg_sp_no_applications_can_perform_this_action_NORMAL, Toast.LENGTH_SHORT).show();
            }
        }
        return retVal;
    }
    /**
     * Offers to open the system application details screen for the target package, after mapping
     * the sound recorder name through ensureAttachPackageName. The intent must carry a component,
     * or getPackageName throws. A package that is not installed gets the toast instead of the
     * dialog.
     */
    public static void startEnableSettingsApp(Context context, Intent intent) {
        final boolean mIsFloatingMode = true;
        final Context mContext = context;
        final String external_app_name = ensureAttachPackageName(intent.getComponent().getPackageName());

        try {
            context.getPackageManager().getPackageInfo(external_app_name, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.p2pmsg_sp_no_applications_can_perform_this_action_NORMAL, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(mContext)
            .setTitle(R.string.p2pmsg_sp_vcard_note_NORMAL)
            .setMessage(R.string.p2pmsg_no_application_to_run)
            .setPositiveButton(R.string.p2pmsg_sp_yes_NORMAL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The settings intent has no component, so if startAnyActivity cannot resolve
                    // it, it falls back to the toast rather than calling this method again.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS"
                            ,Uri.parse("package:" + external_app_name));
                    // Needed because mContext may not be an Activity, and starting from a
                    // non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(mIsFloatingMode) {
                        // mIsFloatingMode is a final true, so this extra is always added.
                        intent.putExtra("floating.window.lowprofile", true);
                    }
                    startAnyActivity(mContext, intent, -1, true);
                }})
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setNegativeButton(R.string.p2pmsg_sp_no_NORMAL, null)
            .create();

        dialog.show();
    }
    /**
     * Only the sound recorder package is redirected; every other name comes back unchanged.
     */
    private static String ensureAttachPackageName(String pckageName){
        if ("com.android.soundrecorder".equals(pckageName)) {
            pckageName = "com.lge.voicerecorder";
        }

        return pckageName;
    }



    /**
     * Always false; the context is ignored.
     */
    public static boolean isFMCSubscriber(Context context) {
        return false;
    }

    /**
     * Always false for any context and number.
     */
    public static boolean checkRoamingInJapan(Context context, String number) {
        return false;
    }

    /**
     * Tests each char against '~' (0x7E), so DEL and everything above count as non-ASCII while
     * control characters below space do not. Example: "abc" gives false and "café" gives true. A
     * null string throws.
     */
    public static boolean checkNoneAsciiExitsInString(String str) {
        boolean bRet = false;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) > '~') {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    /**
     * The TreeSet sorts the addresses by natural String order and drops duplicates, so
     * {"b","a","b"} gives "a,b". An empty array leaves the builder empty, and removing the
     * trailing comma then throws StringIndexOutOfBoundsException.
     */
    public static String getOrderedAddress(String[] addr) {

        StringBuilder sb = new StringBuilder();

        TreeSet<String> ts = new TreeSet<String>();
        for (String s : addr) {
            ts.add(s);
        }

        String[] addresses = ts.toArray(new String[ts.size()]);
        for (int i = 0; i < addresses.length; i++) {
            sb.append(addresses[i]);
            sb.append(',');
        }

        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static String getOrderedAddress(String addr) {
        // A single address is returned as is. Split pieces keep any spaces, so " b" sorts before
        // "a".
        if (addr.contains(",")) {
            String[] addrArray = addr.split(",");
            addr = getOrderedAddress(addrArray);
        }

        return addr;
    }

    public static String getSDCardRingtoneStr(Context ctx) {
        String uriStr = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString(CommonUtil.TAG_NOTIFICATION_RINGTONE,
                        CommonUtil.DEFAULT_NOTIFICATION_SOUND_STR);
        String retStr = null;
        if (!TextUtils.isEmpty(uriStr)) {
            Uri retUri = Uri.parse(uriStr);
            if (isRingtoneExternal(retUri)) {
                String filepath = getNotificationRingtoneExternal(ctx);
                if (!TextUtils.isEmpty(filepath)) {
                    retUri = getRingtoneUriFromFilepath(ctx, filepath); //external ringtone uri created
                    if (retUri != null) {
                        // store the resolved uri as the default notification sound
                        setPreferenceDefaultNotiSoundValue(ctx, retUri.toString());
                        retStr = retUri.toString();
                    }
                }
            }
        }
        return retStr;
    }

    public static String getNotificationRingtoneExternal(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                CommonUtil.TAG_NOTIFICATION_RINGTONE_EXTERNAL, null);
    }

    /**
     * Turns a file path uri into a media content uri by looking up the audio row whose DATA
     * matches the path. It then reads the MIME type through getMimeTypeFromFileUri. With no
     * matching row, or after a caught exception, the original uri is passed on unchanged.
     */
    public static String getMimeTypeFromMediaStore(Context context, Uri path) {
        Uri uri;
        String filePath = path.getPath();
        long id = -1;
        uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    projection,
                    MediaStore.Audio.Media.DATA + " LIKE ?",
                    new String[] { filePath }, null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndexFileID = cursor.getColumnIndex(
                        MediaStore.Audio.Media._ID);
                id = cursor.getLong(columnIndexFileID);
            }
            if (id != -1) {
                // Example: row id 42 under uri U becomes "U/42".
                path = Uri.parse(uri.toString() + "/" + id);
            }

        } catch (SecurityException exception) {
            Log.e(TAG, "[getMimeTypeFromMediaStore]" + exception.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getMimeTypeFromFileUri(context, path);
    }

    /* Reads the MIME type of a uri through its content provider. */
    private static String getMimeTypeFromFileUri(Context context, Uri path) {
        String type = "";
        ContentResolver resolver = context.getContentResolver();
        String[] projection = null;
        Cursor c = null;
        try {
            c = SqliteWrapper.query(context, resolver, path,
                    projection, null, null, null);
            if (c != null && c.moveToFirst()) {
                // The MMS provider keeps the type in its "ct" column; other providers are read
                // through MediaStore's MIME_TYPE column. A missing column throws
                // IllegalArgumentException, which is swallowed and leaves the empty string.
                boolean isFromMms = path.getAuthority().startsWith("mms");
                if (isFromMms) {
                    type = c.getString(c.getColumnIndexOrThrow("ct"));
                } else {
                    type = c.getString(c.getColumnIndexOrThrow(
                            MediaStore.Files.FileColumns.MIME_TYPE));
                }
            }
        } catch (SecurityException exception) {
            Log.e(TAG, "[getMimeTypeFromMediaStore]2" + exception.getMessage());
        } catch (IllegalArgumentException e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return type;
    }

    /**
     * Looks up the external audio row whose DATA equals filepath exactly and returns
     * EXTERNAL_CONTENT_URI with that row's _ID appended. It returns null for a null path, for no
     * match, or when access is denied with a SecurityException.
     */
    public static Uri getRingtoneUriFromFilepath(Context context, String filepath) {
        Uri uri = null;
        Cursor cursor = null;
        if (filepath != null) {
            try {
                cursor = context
                        .getContentResolver()
                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[] {
                                        MediaStore.MediaColumns._ID,
                                        MediaStore.MediaColumns.DATA
                                },
                                MediaStore.MediaColumns.DATA + " = ?",
                                new String[] { filepath }, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // moveToFirst on an empty cursor does not throw, but getLong would, so the
                    // count check guards the read.
                    if (cursor.getCount() > 0) {
                        long id = cursor.getLong(0);
                        uri = Uri
                                .withAppendedPath(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        Long.toString(id));
                    }
                }
            } catch (SecurityException exception) {
                Log.e(TAG, "[getRingtoneUriFromFilepath]" + exception.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return uri;
    }

    /**
     * Writes the same key as TAG_NOTIFICATION_RINGTONE. A null uri leaves the stored value
     * untouched, so this cannot clear it. commit writes synchronously.
     */
    public static void setPreferenceDefaultNotiSoundValue(Context ctx, String uriString) {
        SharedPreferences.Editor se = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        if (uriString != null) {
            se.putString("pref_key_ringtone", uriString);
            se.commit();
        }
    }

    public static String getPreferenceDefaultNotiSoundValue(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_key_ringtone",
                CommonUtil.DEFAULT_NOTIFICATION_SOUND_STR);
    }

    /**
     * Stores the path that getSDCardRingtoneStr later resolves to a uri. As with the uri setter,
     * null is ignored.
     */
    public static void setNotificationRingtoneExternal(Context ctx, String filePath) {
        SharedPreferences.Editor se = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        if (filePath != null) {
            se.putString(TAG_NOTIFICATION_RINGTONE_EXTERNAL, filePath);
            se.commit();
        }
    }

    public static boolean isRingtoneExternal(Uri uri) {
        boolean ret = false;
        final String externalUriString = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();

        //null case whether external uri, internal uri is classified as not external
        if (uri != null && uri.toString().startsWith(externalUriString)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Index 1 is the DATA column of the two-column projection. The result is null for a null uri,
     * an empty result or a SecurityException.
     */
    public static String getRingtoneFilepathFromUri(Context context, Uri uri) {
        String filepath = null;
        Cursor cursor = null;
        if (uri != null) {
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[] {
                                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA
                        }, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        filepath = cursor.getString(1);
                    }
                }
            } catch (SecurityException exception) {
                Log.e(TAG, "[getRingtoneFilepathFromUri]" + exception.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return filepath;
    }

    public static void showOutOfSystemMemory(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.p2pmsg_title_system_memory_full);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.p2pmsg_dialog_ok, null);
        builder.setMessage(R.string.p2pmsg_message_system_memory_full);
        // The builder both creates and shows the dialog, and the OK button only dismisses it.
        builder.show();
    }

    /**
     * Example: "abc" becomes "=?UTF-8?B?YWJj?=", which convertToPartName decodes back. An empty
     * string gives the empty payload "=?UTF-8?B??=".
     */
    public static String getUTF8Base64EncodingValue(String noneAsciiStr) {
        byte[] noneAsciiFileName = null;
        try {
            noneAsciiFileName = Base64.encodeBase64(noneAsciiStr.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String utf8EncodingString = "";
        if (noneAsciiFileName == null) {
            // encoding failed; the result stays empty
        } else {
            String encFileName = new String(noneAsciiFileName);
            utf8EncodingString = "=?UTF-8?B?" + encFileName + "?=";
        }
        return utf8EncodingString;
    }

    public static void hideStatusBar(Window window) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Changes to the attributes take effect only once they are passed back with setAttributes.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
    }

    public static void showStatusBar(Window window) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
    }

    public static void clearPushNotification(Context context) {
        // Sends the WAP push action with a custom MIME type. Only receivers holding
        // RECEIVE_WAP_PUSH get it.
        Intent intent = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
        intent.setType("lgeWapService/clear.push.notification");
        context.sendBroadcast(intent, "android.permission.RECEIVE_WAP_PUSH");
    }

    public static void clearProvNotification(Context context) {
        Intent intent = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
        intent.setType("lgeWapService/clear.prov.notification");
        context.sendBroadcast(intent, "android.permission.RECEIVE_WAP_PUSH");
    }

    /**
     * getPackageInfo reports a missing package by throwing, so the catch gives false.
     */
    public static boolean isLGContact4DCMInstalled(Context context) {

        boolean result = false;

        try {
            if (context.getPackageManager().getPackageInfo("com.android.dcmcontacts", 0) != null)
                result = true;
            else
                throw new PackageManager.NameNotFoundException();
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**
     * Needs an exact lowercase language code: "AR" or "ar_EG" gives false.
     */
    public static boolean checkArabicLanguage(String language) {
        return "ar".equals(language) || // Arabic
                "fa".equals(language) || // Persian, Farsi
                "iw".equals(language) || // Hebrew
                "ku".equals(language);  // Kurdish
    }

    /**
     * Same as getUTF8Base64EncodingValue except for the lowercase charset label.
     * convertToPartNameEncodingType upper-cases names before matching, so both forms decode the
     * same way.
     */
    public static String getUTF8EncodingValue(String noneAsciiStr) {
        byte[] noneAsciiFileName = null;
        try {
            noneAsciiFileName = Base64.encodeBase64(noneAsciiStr
                    .getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String utf8EncodingString = "";

        if (noneAsciiFileName == null) {
            // encoding failed; the result stays empty
        } else {
            String encFileName = new String(noneAsciiFileName);
            utf8EncodingString = "=?utf-8?B?" + encFileName + "?=";
        }

        return utf8EncodingString;
    }

    /**
     * Shared static caches with no synchronization: addresses map to canonical id strings, and
     * space-joined id strings map to thread id strings.
     */
    private static HashMap<String, String> sCanonicalAddress =
            new HashMap<String, String>();
    private static HashMap<String, String> sRecipientsIds =
            new HashMap<String, String>();

    /**
     * The COLUMN_ constants below are positions in this projection and must follow its order.
     */
    static final String[] GROUP_PRJECTION = new String[] {
            "_id", // Colunm 0
            "group_id", // Colunm 1
            "address" // Colunm 2
    };

    static final int COLUMN_ID = 0;
    static final int COLUMN_GID = 1;
    static final int COLUMN_ADDR = 2;

    /**
     * Holds the given lists by reference. The array getters return fresh copies, while the list
     * getters expose the same lists the caller passed in.
     */
    public static class GroupMessageItemInfo {

        ArrayList<String> mUris;
        ArrayList<String> mAddresses;
        long mId;

        public GroupMessageItemInfo(ArrayList<String> uris,
                ArrayList<String> addresses, long id) {
            mUris = uris;
            mAddresses = addresses;
            mId = id;
        }

        public String[] getUris() {
            return mUris.toArray(new String[mUris.size()]);
        }

        public String[] getAddresses() {
            return mAddresses.toArray(new String[mAddresses.size()]);
        }

        public ArrayList<String> getUrisList() {
            return mUris;
        }

        public ArrayList<String> getAddressesList() {
            return mAddresses;
        }

        public long getGid() {
            return mId;
        }
    }

    /**
     * Maps each address through sCanonicalAddress and returns null as soon as one is missing. The
     * ids are sorted as strings, so "10" comes before "9", then joined with single spaces: ids
     * "7","3" give "3 7". An empty array throws when the trailing space is cut.
     */
    public static String getRecipientsId(String[] address) {
        String result = null;
        if (address == null) {
            return result;
        }

        StringBuilder sb = new StringBuilder();
        String[] id = new String[address.length];
        int index = 0;
        for (String addr: address) {
            if(sCanonicalAddress.containsKey(addr)) {
                id[index++] = sCanonicalAddress.get(addr);
            } else {
                return result;
            }
        }

        Arrays.sort(id);
        for (String str: id) {
            sb.append(str);
            sb.append(' ');
        }

        result = sb.substring(0, sb.length()-1);

        return result;
    }

    /**
     * Returns 0 for an unknown key. A stored value that is not numeric throws
     * NumberFormatException from Long.valueOf.
     */
    public static long getThreadId(String recipientIds) {
        return (sRecipientsIds.containsKey(recipientIds) ?
                Long.valueOf(sRecipientsIds.get(recipientIds)) : 0);
    }



}
