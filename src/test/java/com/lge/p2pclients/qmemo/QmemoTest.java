package com.lge.p2pclients.qmemo;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.lge.p2p.PeerServiceR1;
import com.lge.p2p.files.utils.FileSpaceHelper;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;
import com.lge.p2pclients.PairedTestCase;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.qpair.UserOnOffReceiver;
import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Q1: the QMemo service follows the pair; a peer without room shows a toast; a memo image from the peer goes to the media store. */
public class QmemoTest extends PairedTestCase {
    @Test
    public void memosFollowThePairAndTheirImagesReachTheMediaStore() throws Exception {
        connect(false);
        assertNotNull(AndroidHost.service(P2pQmemoService.class));

        // The memo app here sends a memo (typed QMEMO, the QMemo switch on) to a peer that has no room.
        Properties.fromLocalClient(app).edit().putBoolean("qmemo/enabled", true).commit();
        // With no free space on the peer, the send is refused and the storage-full toast is shown
        // here.
        peer.freeSpace = 0;
        File memo = new File(app.getFilesDir(), "memo.png");
        Files.write(memo.toPath(), new byte[] {1, 2, 3});
        IPeerContext c = IPeerContext.Stub.asInterface(AndroidHost.service(PeerServiceR1.class)
                .onBind(new Intent("com.lge.qpair.api.r2.action_service"))); // the memo app binds the r2 API
        IPeerIntent i = c.newPeerIntent(), result = c.newPeerIntent();
        i.setAction("com.lge.p2pclients.qmemo.UPDATE_MEDIA_DATABASE");
        i.setDataAndType(memo.getPath(), "QMEMO");
        result.setAction("com.lge.p2pclients.qmemo.RESULT");
        // The file is sent to "QPair/memo.png" on the peer, and result is the intent for the
        // outcome.
        c.startServiceOnPeerWithFile(i, "QPair/memo.png", null, result);
        // The toast arrives asynchronously after the peer's refusal, so the test waits up to 5 s.
        assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(app.getString(R.string.qpair_qmemo_toast_storage_full, "QMemo"), ShadowToast.getTextOfLatestToast());

        // The peer's memo app sends one here, where there is room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The storage stats registered just above give this device room for the file, unlike the
        // peer earlier.
        PeerIntent.Builder scan = PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.START_SERVICE)
                .setAction("com.lge.p2pclients.qmemo.UPDATE_MEDIA_DATABASE").setPackageName("com.lge.p2p").setType("QMEMO");
        assertEquals("ACK_RESULT_OK", peer.sendFile("QPair/peer.png", new byte[] {4, 5}, scan, false));
        ShadowContentResolver media = shadowOf(app.getContentResolver());
        assertTrue(until(() -> !media.getInsertStatements().isEmpty(), 5000));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getInsertStatements().get(0).getUri());
        // The stored path is the external storage path followed by the relative path the peer
        // sent.
        assertEquals(FileSpaceHelper.EXTERNAL_STORAGE_PATH + "QPair/peer.png",
                media.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The service goes on with the next one.
        peer.sendFile("QPair/next.png", new byte[] {6}, scan, false);
        // A second insert shows the service did not stop after the first file.
        assertTrue(until(() -> media.getInsertStatements().size() == 2, 5000));

        app.sendBroadcast(new Intent("com.lge.qpair.turn_off").setClass(app, UserOnOffReceiver.class));
        // Turning the pairing off must stop the QMemo service.
        assertTrue(until(() -> AndroidHost.service(P2pQmemoService.class) == null, 5000));
    }
}
