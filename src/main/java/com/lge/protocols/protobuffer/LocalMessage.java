/*
 * Reads one length-delimited PeerMessage from a stream, decodes its payload by message type into a
 * local value class, and posts that value on the default EventBus for subscribers. Each nested
 * class is one event type carrying a decoded payload. For any message whose packet type is not
 * ACK, an AckReceived event with the packet id is posted first and the payload event second. Any
 * failure reaches the caller as a ParseException or an IOException.
 */
package com.lge.protocols.protobuffer;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.protocols.protobuffer.gen.PeerBigFileProtocol;
import com.lge.protocols.protobuffer.gen.PeerFileProtocol;
import com.lge.protocols.protobuffer.gen.PeerMessageProtocol;
import com.lge.protocols.protobuffer.gen.PeerPacketProtocol;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;

public class LocalMessage {
    /**
     * Log tag for every message in this class.
     */
    private static final String T = "LocalMessage";

    /**
     * Event posted for an INTENT message; the intent had to carry a component type to get this
     * far.
     */
    public static class IntentParsed {
        public final LocalIntent intent;

        public IntentParsed(LocalIntent i) {
            intent = i;
        }

        @Override
        public String toString() {
            return "IntentParsed{" +
                    "intent=" + intent +
                    '}';
        }
    }

    /**
     * Event carrying the packet id of a received non-ACK message. The field is public and mutable.
     */
    public static class AckReceived {
        public int messageId;

        public AckReceived(int id) {
            messageId = id;
        }

        @Override
        public String toString() {
            return "AckReceived{" +
                    "messageId=" + messageId +
                    '}';
        }
    }

    public static class PacketParsed {
        public final LocalPacket packet;

        PacketParsed(LocalPacket packet) {
            this.packet = packet;
        }

        @Override
        public String toString() {
            return "PacketParsed{" +
                    "packet=" + packet +
                    '}';
        }
    }

    public static class PropertiesParsed {
        public final LocalProperties properties;

        public PropertiesParsed(LocalProperties properties1) {
            properties = properties1;
        }

        @Override
        public String toString() {
            return "PropertiesParsed{" +
                    "properties=" + properties +
                    '}';
        }
    }

    public static class HandshakeParsed {
        public final LocalHandshake handshake;

        public HandshakeParsed(LocalHandshake localHandshake) {
            handshake = localHandshake;
        }

        @Override
        public String toString() {
            return "HandshakeParsed{" +
                    "handshake=" + handshake +
                    '}';
        }
    }

    public static class ShakeReturnParsed {
        public final LocalHandshake.LocalShakeReturn shakeReturn;

        public ShakeReturnParsed(LocalHandshake.LocalShakeReturn localShakeReturn) {
            shakeReturn = localShakeReturn;
        }

        @Override
        public String toString() {
            return "ShakeReturnParsed{" +
                    "shakeReturn=" + shakeReturn +
                    '}';
        }
    }

    /**
     * Event for a whole-file message. The embedded intent must carry a component type; otherwise
     * construction throws InvalidProtocolBufferException. That also happens when the intent field
     * is absent, because protobuf then returns an empty default message.
     */
    public static class FileParsed {
        public long id;
        public ByteString bsFile;
        public String filePathName;
        public LocalIntent pi;

        FileParsed(PeerFileProtocol.PeerFile peerFile) throws InvalidProtocolBufferException {
            id = peerFile.getId();
            bsFile = peerFile.getFile();
            filePathName = peerFile.getFileName();
            pi = LocalIntent.fromPeerIntent(peerFile.getIntent());
        }

        /**
         * Leaves out the file bytes and the intent.
         */
        @Override
        public String toString() {
            return "FileParsed{" +
                    "id=" + id +
                    ", filePathName='" + filePathName + '\'' +
                    '}';
        }
    }

    public static class FileAckParsed {
        public long id;
        public String result;

        FileAckParsed(PeerFileProtocol.PeerFileAck peerFileAck) {
            id = peerFileAck.getId();
            result = peerFileAck.getResult();
        }

        @Override
        public String toString() {
            return "FileAckParsed{" +
                    "id=" + id +
                    ", result='" + result + '\'' +
                    '}';
        }
    }

    /**
     * Event for one part of a big-file message. Position fields and checksum are copied unchanged,
     * with no check against the bytes. The embedded intent has the same component-type requirement
     * as FileParsed.
     */
    public static class BigFileParsed {
        public long id;
        public long maxNumber;
        public long curNumber;
        public long checkSum;
        public ByteString bsFile;
        public String filePathName;
        public LocalIntent localIntent;

        BigFileParsed(PeerBigFileProtocol.PeerBigFile peerBigFile) throws InvalidProtocolBufferException {
            id = peerBigFile.getId();
            maxNumber = peerBigFile.getMaxNumber();
            curNumber = peerBigFile.getCurNumber();
            checkSum = peerBigFile.getCheckSum();
            bsFile = peerBigFile.getFile();
            filePathName = peerBigFile.getFileName();
            localIntent = LocalIntent.fromPeerIntent(peerBigFile.getIntent());
        }

        @Override
        public String toString() {
            return "BigFileParsed{" +
                    "id=" + id +
                    ", maxNumber=" + maxNumber +
                    ", curNumber=" + curNumber +
                    ", filePathName='" + filePathName + '\'' +
                    '}';
        }
    }

    /**
     * Plain copy of a big-file acknowledgement; nothing is validated.
     */
    public static class BigFileAckParsed {
        public long id;
        public long curNumber;
        public String result;
        public String fileName;

        BigFileAckParsed(PeerBigFileProtocol.PeerBigFileAck peerBigFileAck) {
            id = peerBigFileAck.getId();
            curNumber = peerBigFileAck.getCurNumber();
            result = peerBigFileAck.getResult();
            fileName = peerBigFileAck.getFileName();
        }

        @Override
        public String toString() {
            return "BigFileAckParsed{" +
                    "id=" + id +
                    ", curNumber=" + curNumber +
                    ", result='" + result + '\'' +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }

    /**
     * Protobuf's parseDelimitedFrom reads a varint length prefix and then that many bytes. At a
     * clean end of stream it returns null, which surfaces here as an IOException wrapping the
     * resulting NullPointerException.
     */
    public static void parseDelimitedFrom(InputStream inputStream) throws IOException, ParseException {
        try {
            PeerMessageProtocol.PeerMessage message = PeerMessageProtocol.PeerMessage.parseDelimitedFrom(inputStream);
            // An untyped message is rejected before any event is posted, including the ack event.
            if (!message.hasMesssageType()) {
                Log.w(T, "no peer_message type");
                throw new ParseException("no peer_message type");
            } else {
                EventBus bus = EventBus.getDefault();
                // Send generic ACK response if Message is not an ACK message.
                if (message.getPacket().getPacketType() != PeerPacketProtocol.PeerPacket.PacketType.ACK) {
                    Log.d(T, "Send Ack for :" + message.getPacket().getId());
                    bus.post(new AckReceived(message.getPacket().getId()));
                } else {
                    // fromPeerPacket throws for a packet without a type, so even this log line can
                    // abort the parse.
                    Log.d(T, "Receive Ack for: " + LocalPacket.fromPeerPacket(message.getPacket()) + ", id: " + message.getPacket().getId());
                }

                Log.d(T, "peer_message type : " + message.getMesssageType());

                // Each handled type posts exactly one payload event. Unknown types are only
                // logged, though the ack event may already have been posted.
                switch (message.getMesssageType()) {
                    case INTENT:
                        bus.post(new IntentParsed(LocalIntent.fromPeerIntent(message.getIntent())));
                        break;
                    case FILE:
                        bus.post(new FileParsed(message.getFile()));
                        break;
                    case FILE_ACK:
                        FileAckParsed fileAckParsed = new FileAckParsed(message.getFileAck());
                        bus.post(fileAckParsed);
                        break;
                    case PACKET:
                        bus.post(new PacketParsed(LocalPacket.fromPeerPacket(message.getPacket())));
                        break;
                    case PROPERTIES:
                        bus.post(new PropertiesParsed(LocalProperties.fromPeerProperties(message.getProperties())));
                        break;
                    case HANDSHAKE:
                        bus.post(new HandshakeParsed(LocalHandshake.fromPeerHandshake(message.getHandshake())));
                        break;
                    case HANDSHAKE_RETURN:
                        bus.post(new ShakeReturnParsed(LocalHandshake.LocalShakeReturn.fromPeerShakeReturn(message.getShakeReturn())));
                        break;
                    case BIG_FILE:
                        bus.post(new BigFileParsed(message.getBigFile()));
                        break;
                    case BIG_FILE_ACK:
                        bus.post(new BigFileAckParsed(message.getBigFileAck()));
                        break;
                    default:
                        Log.e(T, "not support message type!!!");
                        break;
                }
            }
        } catch (ParseException | IOException e) {
            // InvalidProtocolBufferException is an IOException, so it passes through unchanged.
            // Any other throwable, such as a runtime exception from a conversion, is wrapped in
            // IOException, so callers see only these two checked types.
            throw e;
        } catch (Throwable t) {
            throw new IOException(t);
        }
    }
}
