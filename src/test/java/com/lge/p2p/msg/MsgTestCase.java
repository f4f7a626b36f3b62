package com.lge.p2p.msg;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.StandInPeer;
import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.util.MessagingNotification;
import com.lge.p2p.msg.util.NotificationInfo.NotificationInfo;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;

import com.lge.p2p.msg.mms.pdu.CharacterSets;
import com.lge.p2p.msg.mms.pdu.EncodedStringValue;
import com.lge.p2p.msg.mms.pdu.PduBody;
import com.lge.p2p.msg.mms.pdu.PduComposer;
import com.lge.p2p.msg.mms.pdu.PduPart;
import com.lge.p2p.msg.mms.pdu.RetrieveConf;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/** The app in one role, paired and connected with the stand-in peer playing the other. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class})
public abstract class MsgTestCase {
    Application app;
    StandInPeer peer;

    void connected(boolean tablet) {
        // a new process: the messaging statics start empty
        ReflectionHelpers.setStaticField(MessagingNotification.class, "sNotificationSet",
                new TreeSet<NotificationInfo>(NotificationInfo.COMPARATOR));
        ReflectionHelpers.setStaticField(MessagingNotification.class, "sNotifiedSet",
                new TreeSet<NotificationInfo>(NotificationInfo.COMPARATOR));
        ReflectionHelpers.setStaticField(MessagingNotification.class, "sBroadcastReceiver", null);
        ReflectionHelpers.setStaticField(P2PConfig.class, "sMessageEnable", true);
        app = AndroidHost.start(tablet);
        peer = StandInPeer.inRange(app, tablet ? "Phone" : "Tablet");
        peer.pairedWith(app);
        assertTrue(peer.turnOn(app, tablet));
    }

    @After
    public void off() throws InterruptedException {
        AndroidHost.end();
    }

    /** The last intent with the action that the stand-in received, with its extras; null if none. */
    Intent received(String action) throws Exception {
        Intent found = null;
        for (PeerIntent i : peer.intents) {
            if (action.equals(i.getAction())) found = LocalIntent.fromByteArray(i.toByteArray());
        }
        return found;
    }

    long count(String action) {
        return peer.intents.stream().filter(i -> action.equals(i.getAction())).count();
    }

    /** A picture of coloured noise, as PNG: it hardly compresses, so its size follows its width and height. */
    static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, noise.nextInt());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An m-retrieve-conf as the MMS centre delivers it, from +15551234567: a subject, a text in the
     *  charset and a picture, with no SMIL part. */
    static byte[] mms(String subject, String text, String charset, byte[] png, PduPart... more) throws Exception {
        RetrieveConf conf = new RetrieveConf();
        conf.setTransactionId("T1".getBytes());
        conf.setMmsVersion(18);
        conf.setDate(1700000000L);
        conf.setFrom(new EncodedStringValue("+15551234567"));
        conf.setSubject(new EncodedStringValue(subject));
        conf.setContentType("application/vnd.wap.multipart.related".getBytes());
        PduBody body = new PduBody();
        body.addPart(part("text/plain", "text.txt", text.getBytes(charset)));
        body.getPart(0).setCharset(CharacterSets.getMibEnumValue(charset));
        body.addPart(part("image/png", "photo.png", png));
        for (PduPart part : more) body.addPart(part);
        conf.setBody(body);
        return new PduComposer(RuntimeEnvironment.getApplication(), conf).make();
    }

    static PduPart part(String type, String name, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(type.getBytes());
        part.setContentLocation(name.getBytes());
        part.setData(data);
        return part;
    }

    /** A broadcast from the stand-in as its own app sends it, with string and string-array extras. */
    static PeerIntent.Builder broadcast(String action, String arrayName, String[] array, String... extras) {
        PeerIntent.Builder b = PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.SEND_BROADCAST)
                .setAction(action);
        if (arrayName != null) {
            PeerIntent.StringEntry.Builder e = PeerIntent.StringEntry.newBuilder().setName(arrayName);
            for (String s : array) e.addValue(s);
            b.addStringArrayExtras(e);
        }
        for (int i = 0; i < extras.length; i += 2) {
            b.addStringExtras(PeerIntent.StringEntry.newBuilder().setName(extras[i]).addValue(extras[i + 1]));
        }
        return b;
    }
}
