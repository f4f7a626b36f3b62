/*
 * Builds and posts the single status-bar notification for incoming SMS and MMS messages, plus
 * separate alerts for send failures and connection errors. The add methods turn a message into a
 * NotificationInfo and pass it to updateNotification. updateNotification keeps a sorted set of at
 * most seven pending entries, picks a layout, wakes the screen, vibrates and posts under
 * NOTIFICATION_ID. Each posted entry is also recorded in a second set. When the notification is
 * dismissed, or cancelAllNotification broadcasts the panel-close action, the receiver registered
 * by initNotificationEnv removes the recorded entries from the pending set. The wake lock, power
 * manager, receiver and both sets are static and shared by all calls.
 */
package com.lge.p2p.msg.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.lge.p2p.msg.R;
import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.data.Contact;
import com.lge.p2p.msg.layout.LayoutManager;
import com.lge.p2p.msg.popup.PopupManager;
import com.lge.p2p.msg.util.NotificationInfo.NotificationInfo;

import java.util.SortedSet;
import java.util.TreeSet;

public class MessagingNotification {
    static final String TAG = "MessagingNotification";
    public static final int DELIVERYREADREPORT_ID = 945;
    public static final int MESSAGE_REPEAT_NOTIFICATION = 946;
    public static final int MESSAGE_BROADCASTMSG_NOTIFICATION_ID = 947;
    public static final int DOWNLOAD_FAILED_NOTIFICATION_ID = 531;
    public static final int MESSAGE_FAILED_NOTIFICATION_ID = 789;
    /**
     * Both are overwritten on every call to notifyFailNotification or
     * notifyConnetionErrorNotification, so they hold only the most recent failure alert and the
     * manager it was posted through.
     */
    public static Notification sNotification;
    public static NotificationManager sNotiManager;

	/**
	 * Broadcast action used both as the delete intent of the message notification and by
	 * cancelAllNotification; when the receiver gets it, it calls resetNotificationSet.
	 */
	private static final String ACTION_NOTI_PANEL_CLOSE = "com.lge.p2p.msg.CLOSE_NOTI_PANEL";
    public static final int NOTIFICATION_ID = 123;
    private static final int MAX_MESSAGES_TO_SHOW = 8; // the maximum
    // number of items
    // that will be
    // shown in a
    // single
    // notification.
    private static final int NOTIFICATION_VIBRATE_TIME = 800;
    /**
     * Wake-lock timeouts in milliseconds for turnOnBacklight: 10 seconds normally, and 3 seconds
     * when the operator check there passes.
     */
    public static final int NOTIFICATION_BACKLIGHT_TIME_OUT = 10000;
    public static final int NOTIFICATION_BACKLIGHT_TIME_OUT_3S = 3000;
	private static PowerManager.WakeLock sWakeLock;
    private static PowerManager sPowerManager = null;

    public static final long THREAD_ALL = -1;
    public static final long THREAD_NONE = -2;
	/**
	 * Upper bound on pending entries; updateNotification drops entries from the end of the sorted
	 * order once the set grows past it.
	 */
	public static final int NOTIFICATION_SET_SIZE_MAX = 7;

    private static BroadcastReceiver sBroadcastReceiver = null;

    /**
     * Pending entries, ordered and de-duplicated by NotificationInfo.COMPARATOR rather than by
     * equals, so two entries the comparator treats as equal count as one; the set's size drives
     * the title and the layout.
     */
    private static SortedSet<NotificationInfo> sNotificationSet =
            new TreeSet<NotificationInfo>(NotificationInfo.COMPARATOR);
    /**
     * Entries already posted; resetNotificationSet subtracts these from the pending set and then
     * empties this one.
     */
    private static TreeSet<NotificationInfo> sNotifiedSet =
            new TreeSet<NotificationInfo>(NotificationInfo.COMPARATOR);

    /**
     * Joins the display name of every entry with ", ", so three entries give "A, B, C". Two
     * special names map to localized titles, and an empty name or one ending in "Unknown" maps to
     * an anonymous or no-number label depending on the operator check. A name equal to its own
     * non-email address is formatted as a phone number.
     */
    private static CharSequence formatSenders(Context context,
            NotificationInfo[] senders) {
        final String SENDER_SEPARATOR = ", ";
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0, len = senders.length; i < len; i++) {
            if (i > 0) {
                text.append(SENDER_SEPARATOR);
            }
            String address = senders[i].getName();
            if ("Service Message".equals(address)) {
                address = context
                        .getString(R.string.p2pmsg_wapservice_push_title);
            } else if ("Setting Message".equals(address)) {
                address = context
                        .getString(R.string.p2pmsg_wapservice_prov_title);
            } else {
                if (TextUtils.isEmpty(address)
                        || address.endsWith("Unknown")) {
                    if (P2PConfig.checkBuildOperator(
                            P2PConfig.BUILD_OP.US_ATT)) {
                        address = context
                                .getString(R.string.p2pmsg_anonymous_recipient);
                    } else {
                        address = context.getString(R.string.p2pmsg_nonumber);
                    }
                } else {
                    // Format the number only when the name is just the raw address
                    String number = senders[i].getAddress();
                    if (!TextUtils.isEmpty(number)
                            && TextUtils.equals(number, address)
                            && !Telephony.Mms.isEmailAddress(number)) {
                        // When the entry carries a country ISO, the number is formatted for that
                        // country; otherwise the single-argument form is used.
                        String countryIso = senders[i].mCountryIso;
                        if (!TextUtils.isEmpty(countryIso)) {
                            address = PhoneNumberUtils.formatNumber(number,countryIso);
                        } else {
                            address = PhoneNumberUtils.formatNumber(number);
                        }
                    }
                }
            }
            // The two-argument formatNumber returns null for a number it cannot parse, so the raw
            // name is used instead.
            if (address == null) {
                address = senders[i].getName();
            }
            text.append(address);
        }
        return text;
    }

    /**
     * The layout and memory helpers are initialized on every call. The panel-close receiver is
     * created and registered only on the first call, because sBroadcastReceiver stays set
     * afterwards, and it is registered on the Context passed in that first time.
     */
    private static void initNotificationEnv(Context context) {
        LayoutManager.init(context);
        MemoryStatus.init(context);
        if (sBroadcastReceiver == null) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(ACTION_NOTI_PANEL_CLOSE);
            sBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }

                    Log.w(TAG, "[LGE]MessagingNotification, BroadcastReceiver/ "
                            + action);

                    // Reached when the notification is swiped away or cancelAllNotification runs;
                    // clearing the posted entries means the next message starts a fresh count.
                    if (action.equals(ACTION_NOTI_PANEL_CLOSE)) {
                        resetNotificationSet();
                        return;
                    }

                }
            };
            context.registerReceiver(sBroadcastReceiver, iFilter);
        }
    }

    /**
     * Chooses a notification slot from marker values of body and address before building the
     * entry. The body check comes first, so an MMS-notification body wins over any address marker.
     * Both body and address must be non-null, because equals is called on them.
     */
    public static void addSmsNotificationInfo(Context context, long msgId,
            String address, String name, String body, Long timeMillis,
            String countryIso) {

        String notiSlot = "sms";
        if (body.equals("MMSNotiMessage")) {
            notiSlot = "noti_mms";
        } else if (address.equals("Emergency")) {
            notiSlot = "noti_emergency";
        } else if (address.equals("Message")) {
            notiSlot = "noti_message";
        } else if (address.equals("Unknown")) {
            notiSlot = "noti_unknown";
        }

        // Runs before updateNotification so the close receiver is registered by the time the
        // posted notification can be dismissed.
        initNotificationEnv(context);

        NotificationInfo nInfo = NotificationInfo
                .getNewMessageNotificationInfo(context, notiSlot, body, null,
                        timeMillis, null, new Contact(address, name), 0,
                        msgId, countryIso);
        // The factory can return null, and then nothing is posted.
        if (nInfo != null) {
            updateNotification(context, nInfo);
        }
    }

    /**
     * Same flow as the SMS path, except that the raw PDU is passed to the factory under the fixed
     * "mms" slot.
     */
    public static void addMmsNotificationInfo(Context context, long msgId,
            String address, String name, Long timeMillis, byte[] pdu,
            String countryIso) {
        initNotificationEnv(context);

        NotificationInfo nInfo = NotificationInfo
                .getNewMessageNotificationInfo(context, "mms", timeMillis,
                        new Contact(address, name), pdu, msgId,
                        countryIso);
        if (nInfo != null) {
            updateNotification(context, nInfo);
        }
    }

    /**
     * Static synchronized, like updateNotification, so both share the class lock and the receiver
     * cannot change the sets while a notification is being built.
     */
    public static synchronized void resetNotificationSet() {
        if (sNotifiedSet == null) {
            Log.e(TAG, "[resetNotificationSet] null exception1");
            return;
        }
        if (sNotificationSet == null) {
            Log.e(TAG, "[resetNotificationSet] null exception2");
            return;
        }
        Log.d(TAG, "[resetNotificationSet] set size:" + sNotificationSet.size()
                + ", clearSize: " + sNotifiedSet.size());
        // Removal goes through the comparator, so any pending entry that compares equal to a
        // posted one is removed.
        sNotificationSet.removeAll(sNotifiedSet);
        sNotifiedSet.clear();

        Log.d(TAG, "[resetNotificationSet] set size:" + sNotificationSet.size()
                + ", clearSize: " + sNotifiedSet.size());
    }

    /**
     * Runs these steps in order: preference and null checks, duplicate check, set update and trim,
     * ticker, floating popup, icon, sound, delete intent, title, layout, backlight, vibration,
     * posting, and finally recording the entry as posted.
     */
    public static synchronized void updateNotification(Context context,
            NotificationInfo mostRecentNotification) {

        if (!P2PConfig.getNotificationOnOff(context)) {
            Log.d(TAG,
                    "updateNotification: notifications turned off in prefs, bailing");
            // No notifications needed
            return;
        }

        if (mostRecentNotification == null) {
            Log.d(TAG, "updateNotification: mostRecentNotification is null!!, bailing");
            return;
        }

        // A duplicate according to the comparator is ignored entirely, so no popup, sound or
        // vibration is repeated for it.
        if (sNotificationSet.contains(mostRecentNotification)) {
            Log.d(TAG, "updateNotification: duplicated notification!!, bailing");
            return;
        }

        sNotificationSet.add(mostRecentNotification);
        // Trimming runs after the add, so with 7 entries pending, adding an eighth removes
        // whichever entry sorts last, which may be the new one, and leaves 7.
        while (sNotificationSet.size() > NOTIFICATION_SET_SIZE_MAX) {
            sNotificationSet.remove(sNotificationSet.last());
        }

        final Notification.Builder noti = new Notification.Builder(context)
                .setWhen(mostRecentNotification.mTimeMillis);

        // With preview on, the ticker shows the entry's own text; with preview off, a generic
        // new-message string keeps the content hidden.
        if (P2PConfig.getPreviewCondition(context)) {
            noti.setTicker(mostRecentNotification.getTicker());
        } else {
            noti.setTicker(context
                    .getString(R.string.p2pmsg_receive_new_message));
        }

        // The floating popup starts before the notification is posted, whichever layout is chosen.
        PopupManager.startFloatingMessagePopup(context,
                mostRecentNotification);

        noti.setSmallIcon(mostRecentNotification.getIconRes());

		String soundSelect = getRingtoneStr(context);

		// Sound is set only when a ringtone URI string exists and the ringer is in normal mode; in
		// silent and vibrate modes the notification makes no sound.
		if (!TextUtils.isEmpty(soundSelect)) {
			if (isSoundAvailableForNotification(context)) {
				noti.setSound(Uri.parse(soundSelect));
			}
		}

		// Swiping the notification away broadcasts the panel-close action, which resets the
		// pending set through the receiver.
		Intent intent = new Intent(ACTION_NOTI_PANEL_CLOSE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		noti.setDeleteIntent(pendingIntent);

        // Counted after trimming, so the value is between 1 and NOTIFICATION_SET_SIZE_MAX.
        final int messageCount = sNotificationSet.size();
		boolean hasOneItem = false;

        // The single-message layout is used only when exactly one entry is pending and preview is
        // on. With one entry and preview off, hasOneItem stays false and the multiple-message
        // builder lists that one sender.
        if (messageCount == 1) {
            if (P2PConfig.getPreviewCondition(context)) {
                noti.setContentTitle(mostRecentNotification.getTitle());
                hasOneItem = true;
            } else {
                noti.setContentTitle(context.getString(
                        R.string.p2pmsg_receive_new_message, messageCount));
            }
		} else {
            noti.setContentTitle(context.getString(
                    R.string.p2pmsg_notification_multi_new_message,
                    messageCount));
		}

        final Notification notificationBuilder;
        if (hasOneItem) {
            notificationBuilder = initailizeSingleMessageNotification(context,
                    mostRecentNotification, noti);
        } else {
            notificationBuilder = initailizeMultipleMessageNotification(
                    context, noti, sNotificationSet);
        }

        // Backlight and vibration run before posting; vibration is skipped during a call.
        turnOnBacklight(context);
		playVibratorViaSetting(context);

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed NOTIFICATION_ID replaces the previous message notification
        // instead of adding another one.
        nm.notify(NOTIFICATION_ID, notificationBuilder);

        // Recorded only after posting, so a later reset removes only entries the user has already
        // been shown.
        sNotifiedSet.add(mostRecentNotification);
    }

    /**
     * Sets the sender list as content text. With preview on, it builds an inbox style with one
     * line per entry in comparator order. With preview off, the big text repeats the sender list
     * and the summary is cleared.
     */
    private static Notification initailizeMultipleMessageNotification(
            Context context, final Notification.Builder noti,
            SortedSet<NotificationInfo> notificationSet) {
        final Notification notificationBuilder;
        final NotificationInfo[] senders = notificationSet
                .toArray(new NotificationInfo[notificationSet.size()]);
        noti.setContentText(formatSenders(context, senders));
        // Bounds the inbox loop; with 3 entries, min(8, 3) gives 3 lines.
        final int maxMessages = Math.min(MAX_MESSAGES_TO_SHOW, senders.length);

        if (P2PConfig.getPreviewCondition(context)) {
            final Notification.InboxStyle inboxStyle = new Notification.InboxStyle(
                    noti);
            for (int i = 0; i < maxMessages; i++) {
                final NotificationInfo info = senders[i];
                inboxStyle.addLine(info.formatInboxMessage(context));
            }
            notificationBuilder = inboxStyle.build();
        } else {
            notificationBuilder = new Notification.BigTextStyle(noti)
                    .bigText(formatSenders(context, senders))
                    .setSummaryText(null).build();
        }
        return notificationBuilder;
    }

    /**
     * The content text always gets the short form of the message. If the entry has an attachment
     * bitmap, the big-picture style is used with the picture message as summary; otherwise the
     * big-text style is used with the long form.
     */
    private static Notification initailizeSingleMessageNotification(
            Context context, NotificationInfo mostRecentNotification,
            final Notification.Builder noti) {
        final Notification notificationBuilder;
        noti.setContentText(mostRecentNotification.formatSmallMessage(context));

        if (mostRecentNotification.getAttachmentBitmap() != null) {
            notificationBuilder = new Notification.BigPictureStyle(noti)
                    .bigPicture(mostRecentNotification.getAttachmentBitmap())
                    .setSummaryText(
                            mostRecentNotification
                                    .formatPictureMessage(context)).build();
        } else {
            notificationBuilder = new Notification.BigTextStyle(noti)
                    .bigText(mostRecentNotification.formatBigMessage(context))
                    .build();
        }
        return notificationBuilder;
    }

    /**
     * Cancels any earlier failure alert and posts a new auto-cancelling one with a backlight wake
     * but no sound check or vibration. The connection-error alert uses the same id, so each
     * replaces the other.
     */
    public static void notifyFailNotification(Context context) {

        Log.e(TAG, "notifyFailNotification  =  ");
        sNotiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        sNotiManager.cancel(MESSAGE_FAILED_NOTIFICATION_ID);
        sNotification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentText(
                        context.getResources().getString(
                                R.string.p2pmsg_msg_not_sent_noti))
                .setContentTitle(
                        context.getResources().getString(
                                R.string.p2pmsg_msg_not_sent_noti_title))
                .setAutoCancel(true).build();
        Log.e(TAG, "notifyFailNotification   new Notification(  ==  "
                + sNotification);
        turnOnBacklight(context);

        sNotiManager.notify(MESSAGE_FAILED_NOTIFICATION_ID, sNotification);
        Log.e(TAG, "notifyFailNotification   mNotiManager.notify");
    }

    /**
     * Same flow as notifyFailNotification; only the content text differs.
     */
    public static void notifyConnetionErrorNotification(Context context) {
        Log.e(TAG, "notifyConnetionErrorNotification  =  ");
        sNotiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        sNotiManager.cancel(MESSAGE_FAILED_NOTIFICATION_ID);

        sNotification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentText(
                        context.getResources().getString(
                                R.string.p2pmsg_connection_error))

                .setContentTitle(
                        context.getResources().getString(
                                R.string.p2pmsg_msg_not_sent_noti_title))
                .setAutoCancel(true).build();
        Log.e(TAG, "notifyConnetionErrorNotification   new Notification(  ==  "
                + sNotification);
        turnOnBacklight(context);

        sNotiManager.notify(MESSAGE_FAILED_NOTIFICATION_ID, sNotification);
        Log.e(TAG, "notifyConnetionErrorNotification   mNotiManager.notify");
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    /**
     * Clears the message and failure notifications, then broadcasts the panel-close action so
     * that, once the receiver is registered, the pending set is reset as if the user had dismissed
     * the notification. A failure to send the broadcast is only logged.
     */
    public static void cancelAllNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
        nm.cancel(MESSAGE_FAILED_NOTIFICATION_ID);

        try{
            Intent intent = new Intent(ACTION_NOTI_PANEL_CLOSE);
            context.sendBroadcast(intent);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
	/**
	 * Reads the ringtone URI string from the default preferences, falling back to the system
	 * notification-sound URI. In Korea feature mode, a non-null SD-card ringtone string replaces
	 * it.
	 */
	public static String getRingtoneStr(Context context)
	{
		SharedPreferences sfp = PreferenceManager.getDefaultSharedPreferences(context);
		final String KEY_SETTING_MESSAGE_RINGTONE = "pref_key_ringtone";
		final String MESSAGE_RINGTONE_DEFAULT = "content://settings/system/notification_sound" ;
		String ringtoneStr = sfp.getString(KEY_SETTING_MESSAGE_RINGTONE, MESSAGE_RINGTONE_DEFAULT);

		if (P2PConfig.getKOREAFeatureSetMode()) {
			String SdcardRingtoneStr = CommonUtil.getSDCardRingtoneStr(context);
			if (SdcardRingtoneStr != null) {
               ringtoneStr = SdcardRingtoneStr;
            }
		}
		return ringtoneStr;
	}

    public static void playVibratorViaSetting(Context context) {
        // Any call state other than idle, whether ringing or off-hook, counts as in use.
        if (phoneIsInUse(context)) {
            // don't play buzzer and vibrate if user is in phone call
            Log.d(TAG, "[LGE]playVibratorViaSetting/Exception case");
        } else {
            playVibrator(context, false);
        }
    }

    /**
     * When bforce is true, the phone vibrates for 800 ms even if the ringer mode and preferences
     * would not allow it.
     */
    public static void playVibrator(Context context, boolean bforce) {
        if (isVibrateAvailableForNotification(context) || bforce) {
            Vibrator vibrator = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(NOTIFICATION_VIBRATE_TIME);
        }
    }

    /**
     * Each call discards the previous wake lock and creates a new one that wakes and brightens the
     * screen. The new lock is acquired with a timeout, so it releases itself.
     */
    public static void turnOnBacklight(Context context) {

        if (sPowerManager == null) {
            sPowerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
        }

        if (sWakeLock != null) {
            // The old lock is released early only when the screen is already off and the lock is
            // still held; otherwise it is dropped and ends at its own timeout.
            if (!sPowerManager.isScreenOn() && sWakeLock.isHeld()) {
                sWakeLock.release();
            }
            sWakeLock = null;
        }

        if (sWakeLock == null) {
			sWakeLock = sPowerManager.newWakeLock(
					(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE), "P2PMsg Noti");
		}

        if (sWakeLock != null) {
            try {
                // A non-reference-counted lock is not stacked by repeated acquires; a single
                // release or its timeout ends it.
                sWakeLock.setReferenceCounted(false);
                if (P2PConfig
                        .checkBuildOperator(P2PConfig.BUILD_OP.US_TMO)) {
                    sWakeLock.acquire(NOTIFICATION_BACKLIGHT_TIME_OUT_3S);
                } else {
                    sWakeLock.acquire(NOTIFICATION_BACKLIGHT_TIME_OUT);
                }
            } catch (Exception e) {
                e.printStackTrace();
				Log.e(TAG, "[LGE]turnOnBacklight/Exception occurred" + e);
			}
		}
	}

    /**
     * Returns false when the call state cannot be read, because of a null context or no telephony
     * service, so vibration goes ahead in that case.
     */
    private static boolean phoneIsInUse(Context context) {
        boolean inUse = false;

        if (context == null) {
            Log.w(TAG, "[phoneIsInUse]null context");
            return false;
        }

        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            Log.w(TAG, "[phoneIsInUse]null manager");
            return false;
        }

        if (manager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            inUse = true;
        }

        return inUse;
    }

    /**
     * True only in normal ringer mode; false in silent or vibrate mode, or when no audio service
     * is available.
     */
    private static boolean isSoundAvailableForNotification(Context context) {
        boolean soundAvailable = false;
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            int state = mAudioManager.getRingerMode();
            if (state == AudioManager.RINGER_MODE_NORMAL) {
                soundAvailable = true;
            } else {
                soundAvailable = false;
            }
        }
        return soundAvailable;
    }

    /**
     * Combines the vibrate-when setting with the ringer mode. "always" vibrates in normal and
     * vibrate modes, "silent" vibrates only in vibrate mode, and any other value never vibrates.
     * Silent ringer mode never vibrates.
     */
    private static boolean isVibrateAvailableForNotification(Context context) {
        boolean isVibrateAvailable = false;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (prefs == null) {
            return false;
        }

        final String PREF_KEY_VIBRATE_WHEN = "pref_key_vibrateWhen";
        final int vibrateMode = R.string.p2pmsg_prefDefault_vibrateMode;

        // The resource default is used only when the key is missing; a stored value is taken as it
        // is.
        String item = (prefs.contains(PREF_KEY_VIBRATE_WHEN)) ? prefs
                .getString(PREF_KEY_VIBRATE_WHEN, null) : context
                .getString(vibrateMode);

        boolean always = false;
        boolean vibrateOnlyMode = false;
        if (!TextUtils.isEmpty(item)) {
            always = item.equals("always");
            vibrateOnlyMode = item.equals("silent");
        }

        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            int soundMode = am.getRingerMode();
            if (soundMode == AudioManager.RINGER_MODE_NORMAL && always) {
                isVibrateAvailable = true;
            } else if (soundMode == AudioManager.RINGER_MODE_VIBRATE
                    && (always || vibrateOnlyMode)) {
                isVibrateAvailable = true;
            }
        }
        return isVibrateAvailable;
    }
}
