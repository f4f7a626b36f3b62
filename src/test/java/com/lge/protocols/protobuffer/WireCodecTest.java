package com.lge.protocols.protobuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;
import com.lge.protocols.protobuffer.gen.PeerMessageProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** L1: peer messages written length-delimited and parsed back into events. */
@RunWith(RobolectricTestRunner.class)
public class WireCodecTest {
    /** Keeps the parser's events; the running app's own modules post others. */
    public static class Recorder {
        /**
         * Only events nested in LocalMessage are kept, so posts from other modules on the shared
         * default bus cannot shift the indices the first test asserts on.
         */
        public final List<Object> events = new ArrayList<>();

        public void onEvent(Object event) {
            if (event.getClass().getEnclosingClass() == LocalMessage.class) {
                events.add(event);
            }
        }
    }

    private final Recorder mRecorder = new Recorder();

    @Before
    public void setUp() {
        // The parser posts its results to the default bus, so the recorder must be registered
        // there before any frame is parsed.
        EventBus.getDefault().register(mRecorder);
    }

    @After
    public void tearDown() {
        // The default bus outlives the test, so a recorder left registered would keep collecting
        // events during later tests.
        EventBus.getDefault().unregister(mRecorder);
    }

    @Test
    public void everyKindOfMessageRoundTripsIntoItsEvent() throws Exception {
        PeerIntent intent = new PeerIntent("com.example.ACTION");
        intent.putStringExtra("body", "hello");
        intent.putIntExtra("count", 3);
        PeerIntent callback = new PeerIntent("com.example.FAILED");
        intent.setErrorCallbackIntent(callback);
        PeerProperties properties = new PeerProperties();
        properties.addEntry("qpair_pref", "device_name", "Tablet");
        properties.addEntry("qpair_pref", "version", 10400);
        PeerHandshake handshake = new PeerHandshake();
        handshake.setBluetoothMacAddress("00:11:22:33:44:55");
        handshake.addAppInfo("version_code", "10400");

        // Kept apart so its message id can be checked against both its acknowledgement and the
        // final ACK.
        PeerMessage activity = PeerMessage.getActivityMessage(intent, "test");
        PeerMessage[] messages = {
                activity,
                PeerMessage.getBroadcastMessage(new PeerIntent("b"), "test"),
                PeerMessage.getServiceMessage(new PeerIntent("s"), "test"),
                PeerMessage.getFileMessage(7L, "SEND_BROADCAST", ByteString.copyFromUtf8("abc"), "memo.png",
                        new PeerIntent("f"), callback),
                PeerMessage.getFileAckMessage(7L, "ACK_RESULT_OK"),
                PeerMessage.getBigFileMessage(8L, 2, 1, 1234L, ByteString.copyFromUtf8("part"), "big.bin",
                        new PeerIntent("bf"), callback),
                PeerMessage.getBigFileAckMessage(8L, 1, "big.bin", "ACK_RESULT_OK"),
                PeerMessage.getPropertiesMessage(properties),
                PeerMessage.getHandshakeMessage(handshake),
                PeerMessage.getShakeReturnMessage(new PeerHandshake.PeerShakeReturn(ReturnValue.FIND_OTHER_BRAND)),
                PeerMessage.getAckMessage(activity.getMessageId()),
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (PeerMessage message : messages) {
            // Each message goes out with a varint length prefix, so every parse call below
            // consumes exactly one frame from the shared stream.
            message.writeDelimitedTo(out);
        }
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        // Exactly one parse per frame written; one more would read past the last frame.
        for (int i = 0; i < messages.length; i++) {
            LocalMessage.parseDelimitedFrom(in);
        }

        // Message k lands at index 2k+1, after its acknowledgement at 2k. For example, the file
        // message (k=3) is at 7. The ACK (k=10) gets no acknowledgement, so it sits alone at 20,
        // and the total is 10 * 2 + 1 = 21.
        List<Object> events = mRecorder.events;
        // Every frame but the ACK is acknowledged first, with the id it was sent under.
        assertEquals(10 * 2 + 1, events.size());
        assertEquals(activity.getMessageId(), ((LocalMessage.AckReceived) events.get(0)).messageId);
        LocalIntent received = ((LocalMessage.IntentParsed) events.get(1)).intent;
        assertEquals("com.example.ACTION", received.getAction());
        assertEquals("hello", received.getStringExtra("body"));
        assertEquals(3, received.getIntExtra("count", 0));
        assertEquals(LocalIntent.ComponentType.START_ACTIVITY, received.getComponentType());
        // The error callback intent must survive as a nested intent, not only the outer one.
        assertEquals("com.example.FAILED", received.getErrorCallbackIntent().getAction());
        assertEquals(LocalIntent.ComponentType.SEND_BROADCAST,
                ((LocalMessage.IntentParsed) events.get(3)).intent.getComponentType());
        assertEquals(LocalIntent.ComponentType.START_SERVICE,
                ((LocalMessage.IntentParsed) events.get(5)).intent.getComponentType());
        LocalMessage.FileParsed file = (LocalMessage.FileParsed) events.get(7);
        assertEquals(7L, file.id);
        assertEquals("abc", file.bsFile.toStringUtf8());
        assertEquals("memo.png", file.filePathName);
        assertTrue(events.get(9) instanceof LocalMessage.FileAckParsed);
        LocalMessage.BigFileParsed bigFile = (LocalMessage.BigFileParsed) events.get(11);
        assertEquals(2, bigFile.maxNumber);
        assertEquals(1234L, bigFile.checkSum);
        assertEquals("part", bigFile.bsFile.toStringUtf8());
        assertTrue(events.get(13) instanceof LocalMessage.BigFileAckParsed);
        LocalProperties props = ((LocalMessage.PropertiesParsed) events.get(15)).properties;
        assertEquals("Tablet", props.file("qpair_pref").get("device_name"));
        // The number comes back as an int, not as the string "10400".
        assertEquals(10400, props.file("qpair_pref").get("version"));
        LocalHandshake shake = ((LocalMessage.HandshakeParsed) events.get(17)).handshake;
        assertEquals("00:11:22:33:44:55", shake.getBluetoothMacAddress());
        assertEquals("10400", shake.getInfo("version_code"));
        assertEquals(ReturnValue.FIND_OTHER_BRAND,
                ((LocalMessage.ShakeReturnParsed) events.get(19)).shakeReturn.getReturnValue());
        // The ACK packet's value is the id of the message it acknowledges.
        assertEquals(activity.getMessageId(), ((LocalMessage.PacketParsed) events.get(20)).packet.ackValue);
    }

    @Test
    public void aFrameWithoutTypeIsRefusedAndGarbageIsAnIoError() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An empty message is framed correctly but has no type. It must be refused with
        // ParseException, not IOException.
        PeerMessageProtocol.PeerMessage.newBuilder().build().writeDelimitedTo(out);
        try {
            LocalMessage.parseDelimitedFrom(new ByteArrayInputStream(out.toByteArray()));
            fail();
        } catch (ParseException expected) {
        }
        try {
            // Bytes that do not parse as a message must surface as an IOException.
            LocalMessage.parseDelimitedFrom(new ByteArrayInputStream(new byte[] {5, (byte) 0xff, 1, 2, 3, 4}));
            fail();
        } catch (IOException expected) {
        }
        // Neither refused input may post anything, not even an acknowledgement.
        assertTrue(mRecorder.events.isEmpty());
    }
}
