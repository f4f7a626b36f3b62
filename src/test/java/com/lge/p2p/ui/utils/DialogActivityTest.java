package com.lge.p2p.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lge.p2p.AppTestCase;
import com.lge.p2p.R;
import com.lge.p2p.connection.handshake.HandshakeEvent;
import com.lge.p2p.host.AndroidHost;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.ReturnValue;
import com.lge.protocols.protobuffer.gen.PeerHandshakeProtocol;
import com.lge.qpair.policy.QPairVersionPolicy;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** U11: the dialog API; each answer goes out as its Select event, with the caller's cause. */
public class DialogActivityTest extends AppTestCase {
    /**
     * Only the Select events declared in DialogActivity and refusal notes are kept; other bus
     * traffic is ignored.
     */
    public static class Answers {
        public final List<Object> events = new ArrayList<>();

        public void onEvent(Object event) {
            if (event.getClass().getEnclosingClass() == DialogActivity.class
                    || event instanceof HandshakeEvent.RefusalNotedByUser) {
                events.add(event);
            }
        }
    }

    private final Answers answers = new Answers();

    /**
     * Each call starts a fresh DialogActivity, clicks one button of its dialog and returns that
     * dialog.
     */
    private AlertDialog show(int type, int button) {
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        app.startActivity(new Intent(app, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(DialogActivity.EXTRA_WHICH_DIALOG, type)
                .putExtra(DialogActivity.EXTRA_MESSAGE, R.string.p2p_disconnected_msg01_phone)
                .putExtra(DialogActivity.EXTRA_FIRST_BUTTON, R.string.p2p_ok_SHORT)
                .putExtra(DialogActivity.EXTRA_SECOND_BUTTON, R.string.p2p_exit_SHORT)
                .putExtra(DialogActivity.EXTRA_CAUSE, "cause" + type));
        AndroidHost.run();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        AndroidHost.run();
        return dialog;
    }

    @Test
    public void eachDialogTypePostsTheAnswerWithItsCause() {
        // The recorder is registered before the first dialog, so all four answers are kept in
        // order.
        EventBus.getDefault().register(answers);
        AlertDialog ok = show(DialogActivity.DIALOG_OK, DialogInterface.BUTTON_POSITIVE);
        // The message is formatted with "QPair" as its argument.
        assertEquals(app.getString(R.string.p2p_disconnected_msg01_phone, "QPair"),
                org.robolectric.Shadows.shadowOf(ok).getMessage().toString());
        show(DialogActivity.DIALOG_YES_NO, DialogInterface.BUTTON_NEGATIVE);
        show(DialogActivity.DIALOG_TWO_BUTTON, DialogInterface.BUTTON_NEGATIVE);
        show(DialogActivity.DIALOG_RINGING, DialogInterface.BUTTON_POSITIVE);

        List<Object> e = answers.events;
        assertEquals("cause1", ((DialogActivity.SelectOk) e.get(0)).cause);
        assertEquals("cause2", ((DialogActivity.SelectNo) e.get(1)).cause);
        assertEquals("cause3", ((DialogActivity.SelectSecond) e.get(2)).cause);
        assertEquals("cause5", ((DialogActivity.SelectRinging) e.get(3)).cause);
        // Each dialog's activity finishes once it is answered.
        assertTrue(AndroidHost.activities.isEmpty());
    }

    @Test
    public void anOlderPeerIsRefusedAndTheUsersAnswerIsNoted() {
        // A peer reporting version_code 1022 is refused with UPGRADE, and the refusal shows a
        // dialog.
        PeerHandshakeProtocol.PeerHandshake old = PeerHandshakeProtocol.PeerHandshake.newBuilder()
                .addInfo(PeerHandshakeProtocol.PeerHandshake.AppInfo.newBuilder().setKey("version_code").setValue("1022"))
                .build();
        assertEquals(ReturnValue.UPGRADE, new QPairVersionPolicy().checkPeerHandshake(app, new LocalHandshake(old)));
        AndroidHost.run();
        // The recorder is registered only after the dialog shows, so only events caused by the
        // click are kept.
        EventBus.getDefault().register(answers);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.run();

        // The refusal note is the second recorded event; another recorded event comes before it.
        assertTrue(answers.events.get(1) instanceof HandshakeEvent.RefusalNotedByUser);
    }
}
