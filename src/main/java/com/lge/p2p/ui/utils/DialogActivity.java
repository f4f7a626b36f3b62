/*
 * Turns an intent into one alert dialog and reports the user's button choice on the default
 * EventBus as a small event object that carries the intent's cause string. onCreate hands the
 * launching intent to showPopup, which picks a builder by EXTRA_WHICH_DIALOG and closes any dialog
 * still showing. It then registers this activity as the dismiss listener, so closing the dialog by
 * Back also ends the activity. Each button handler posts its event and then calls finish, except
 * the ring dialog's Cancel, which posts nothing. Message texts are string resource IDs read from
 * EXTRA_MESSAGE.
 */
package com.lge.p2p.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lge.p2p.R;

import de.greenrobot.event.EventBus;

public class DialogActivity extends Activity implements OnDismissListener {

    /**
     * EXTRA_MESSAGE, EXTRA_FIRST_BUTTON and EXTRA_SECOND_BUTTON carry string resource IDs,
     * EXTRA_TITILE carries a literal title, and EXTRA_CAUSE is a string passed back unchanged in
     * the posted event.
     */
    public static final String EXTRA_WHICH_DIALOG = "com.lge.p2p.which_dialog";
    public static final String EXTRA_MESSAGE = "com.lge.p2p.dialog_message";
    public static final String EXTRA_FIRST_BUTTON = "com.lge.p2p.dialog_first_button";
    public static final String EXTRA_SECOND_BUTTON = "com.lge.p2p.dialog_second_button";
    public static final String EXTRA_TITILE = "com.lge.p2p.dialog_title";
    public static final String EXTRA_CAUSE = "com.lge.p2p.dialog_cause";

    /**
     * Values read from EXTRA_WHICH_DIALOG by showPopup; any other value, including 0 when the
     * extra is missing, shows nothing.
     */
    public static final int DIALOG_OK = 1;
    public static final int DIALOG_YES_NO = 2;
    public static final int DIALOG_TWO_BUTTON = 3;
    public static final int DIALOG_RINGING = 5;

    public static final int BUTTON_OK_CANCEL = 10;
    public static final int BUTTON_YES_NO = 11;
    public static final int BUTTON_OK_EXIT = 12;
    /**
     * Set by getRingDialog; the ring dialog's OK handler reads its checked state.
     */
    public CheckBox mDontShowAgain = null;
    /**
     * The dialog now on screen, kept so that a later showPopup call can close it first.
     */
    private AlertDialog mDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.p2p_noti_dialog_dummy_activity);
        showPopup(getIntent());
    }

    private void dismissDialog() {
        // Does nothing when there is no dialog or it is no longer visible.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void showPopup(Intent intent) {
        // A missing extra yields 0, which reaches the default branch and returns before the
        // current dialog is touched.
        int popupType = intent.getIntExtra(EXTRA_WHICH_DIALOG, 0);
        AlertDialog dialog;
        switch (popupType) {
            case DIALOG_OK:
                dialog = getOkDialog(intent);
                break;
            case DIALOG_YES_NO:
                dialog = getYesNoDialog(intent);
                break;
            case DIALOG_TWO_BUTTON:
                dialog = getTwoButtonDialog(intent);
                break;
            case DIALOG_RINGING:
                dialog = getRingDialog(intent);
                break;
            default:
                return;
        }
        // The old dialog is closed only after the new one has been built, so an unknown type
        // leaves the current dialog in place.
        dismissDialog();
        dialog.setOnDismissListener(this);
        mDialog = dialog;
        mDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Ends the host activity whenever the dialog closes, including Back on a cancelable
        // dialog, which posts no event.
        finish();
    }

    AlertDialog getOkDialog(Intent intent) {

        // The message resource is used as a format string with the app name as its only argument;
        // if EXTRA_MESSAGE is absent the ID is -1, and resource lookup throws
        // Resources.NotFoundException.
        Builder builder = new AlertDialog.Builder(this).setMessage(
                getString(intent.getIntExtra(EXTRA_MESSAGE, -1), getString(R.string.p2p_app_name)));
        final String cause = intent.getStringExtra(EXTRA_CAUSE);
        // Not cancelable, so OK, which posts SelectOk, is the only way to close it.
        builder.setCancelable(false)
                .setTitle(R.string.p2p_note_SHORT)
                .setPositiveButton(R.string.p2p_ok_SHORT, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EventBus.getDefault().post(new SelectOk(cause));
                        finish();
                    }
                });
        return builder.create();
    }

    AlertDialog getYesNoDialog(Intent intent) {
        Builder builder = new AlertDialog.Builder(this).setMessage(
                getString(intent.getIntExtra(EXTRA_MESSAGE, -1), getString(R.string.p2p_app_name)));
        final String cause = intent.getStringExtra(EXTRA_CAUSE);
        // Yes posts SelectYes and No posts SelectNo, both with the same cause; Back is disabled.
        builder.setTitle(R.string.p2p_note_SHORT)
                .setCancelable(false)
                .setPositiveButton(R.string.p2p_yes_SHORT, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EventBus.getDefault().post(new SelectYes(cause));
                        finish();
                    }
                })
                .setNegativeButton(R.string.p2p_no_SHORT, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EventBus.getDefault().post(new SelectNo(cause));
                        finish();
                    }
                });
        return builder.create();
    }

    /**
     * Same message handling as the OK dialog; OK posts SelectOk and Exit posts SelectExit.
     */
    AlertDialog getOkExitDialog(Intent intent) {
        Builder builder = new AlertDialog.Builder(this).setMessage(
                getString(intent.getIntExtra(EXTRA_MESSAGE, -1), getString(R.string.p2p_app_name)));
        final String cause = intent.getStringExtra(EXTRA_CAUSE);
        builder.setTitle(R.string.p2p_note_SHORT)
                .setCancelable(false)
                .setPositiveButton(R.string.p2p_ok_SHORT, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EventBus.getDefault().post(new SelectOk(cause));
                        finish();
                    }
                })
                .setNegativeButton(R.string.p2p_exit_SHORT, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EventBus.getDefault().post(new SelectExit(cause));
                        finish();
                    }
                });
        return builder.create();
    }

    AlertDialog getTwoButtonDialog(Intent intent) {
        // The title is a literal string, unlike the message and button labels, which are resource
        // IDs; the note title is used when it is absent.
        String title = intent.getStringExtra(EXTRA_TITILE);
        if (title == null) {
            title = getString(R.string.p2p_note_SHORT);
        }

        // Labels are resolved from resource IDs; a missing extra gives -1, which makes the lookup
        // throw.
        String positiveButtonName = getString(
                intent.getIntExtra(EXTRA_FIRST_BUTTON,-1));
        String negativeButtonName = getString(
                intent.getIntExtra(EXTRA_SECOND_BUTTON, -1));

        final String extra_cause = intent.getStringExtra(EXTRA_CAUSE);

        Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(getString(intent.getIntExtra(EXTRA_MESSAGE, -1), getString(R.string.p2p_app_name)))
                .setCancelable(false);
        // A dialog whose second button is "Cancel" can also be cancelled with Back
        if (negativeButtonName != null && negativeButtonName.equals(getString(R.string.p2p_cancel_SHORT))) {
            // The match is on resolved text, so any second-button resource whose text equals the
            // Cancel label enables Back; Back closes through onDismiss without posting
            // SelectSecond.
            builder.setCancelable(true);
        }
        builder.setPositiveButton(positiveButtonName,
                        new OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                // The first button posts SelectFirst and the second posts
                                // SelectSecond, both carrying EXTRA_CAUSE, which is null when the
                                // extra was absent.
                                EventBus.getDefault().post(
                                        new SelectFirst(extra_cause));
                                finish();
                            }
                        })
                .setNegativeButton(negativeButtonName,
                        new OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                EventBus.getDefault().post(
                                        new SelectSecond(extra_cause));
                                finish();
                            }
                        });

        return builder.create();
    }

    AlertDialog getRingDialog(Intent intent) {
        final String ring_cause = intent.getStringExtra(EXTRA_CAUSE);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and set as the dialog's custom view.
        View titleLayout = inflater.inflate(
                R.layout.ringmypeer_checkbox_alertdialog, null);
        mDontShowAgain = (CheckBox) titleLayout
                .findViewById(R.id.ringmypeer_dontshowagain);
        // The box starts checked, so OK reports "checked" unless the user unticks it.
        mDontShowAgain.setChecked(true);
        mDontShowAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // This builder leaves cancelable at its default, which is true, so Back closes it without
        // an event, and the message is not formatted with the app name.
        Builder builder = new AlertDialog.Builder(this)
                .setView(titleLayout)
                .setTitle(R.string.p2p_note_SHORT)
                .setMessage(getString(intent.getIntExtra(EXTRA_MESSAGE, -1)))

                .setPositiveButton(R.string.p2p_ok_SHORT,
                        new OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                // result is "checked" or "unchecked"; button_type carries the
                                // localized OK label text.
                                String result = "unchecked";
                                if (mDontShowAgain.isChecked()) {
                                    result = "checked";
                                }
                                EventBus.getDefault().post(
                                        new SelectRinging(ring_cause, result,getString(R.string.p2p_ok_SHORT)));
                                finish();
                            }
                        })
                .setNegativeButton(R.string.p2p_cancel_SHORT,
                        new OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                // Cancel only finishes; no event is posted for this choice.
                                if (mDontShowAgain.isChecked()) {
                                }
                                finish();
                            }
                        });
        return builder.create();
    }

    // Event Bus
    public static class SelectOk {
        /**
         * Each event carries the EXTRA_CAUSE string so a subscriber can match the answer to its
         * request; it is null when the extra was absent.
         */
        public final String cause;

        public SelectOk(String cause) {
            this.cause = cause;
        }
    }

    public static class SelectYes {
        public final String cause;

        public SelectYes(String cause) {
            this.cause = cause;
        }
    }

    public static class SelectNo {
        public final String cause;

        public SelectNo(String cause) {
            this.cause = cause;
        }
    }

    public static class SelectExit {
        public final String cause;

        public SelectExit(String cause) {
            this.cause = cause;
        }
    }

    public static class SelectFirst {
        public final String cause;

        public SelectFirst(String cause) {
            this.cause = cause;
        }
    }

    public static class SelectSecond {
        public final String cause;

        public SelectSecond(String cause) {
            this.cause = cause;
        }
    }
    /**
     * Posted only by the ring dialog's OK: the cause, the checkbox state as "checked" or
     * "unchecked", and the OK label text.
     */
    public static class SelectRinging {
        public final String cause;
        public final String result;
        public final String button_type;

        public SelectRinging(String cause, String result, String button_type) {
            this.cause = cause;
            this.result = result;
            this.button_type = button_type;
        }
    }
}
