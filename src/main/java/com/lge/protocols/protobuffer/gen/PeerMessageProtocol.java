/*
 * Defines the PeerMessage envelope for a peer protocol: an optional messsageType enum plus nine
 * optional nested messages taken from the sibling intent, file, packet, properties, handshake and
 * big-file protocol classes, with one presence bit per field in bitField0_. Loading the class
 * builds the file descriptor from serialized schema bytes and six dependency descriptors, and an
 * assigner callback stores the message descriptor and reflection accessor table that later
 * descriptor lookups return. Incoming bytes go through PARSER, whose parsing constructor reads tag
 * by tag into fields and unknownFields; outgoing data goes through getSerializedSize then writeTo,
 * which emit only fields whose bit is set. Builder holds mutable copies of the same fields, hands
 * nested values to SingleFieldBuilder instances on demand, and buildPartial copies values and bits
 * into a new immutable PeerMessage. PeerMessageOrBuilder is the read-only view that the message
 * and its builder share.
 */
package com.lge.protocols.protobuffer.gen;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Reading any of its static descriptor fields, as PeerMessage.getDescriptor does, triggers the
 * static initializer below, so those fields are filled in before the first read returns.
 */
public final class PeerMessageProtocol {
    /**
     * Private so the holder is never instantiated; everything in it is reached statically or
     * through the nested types.
     */
    private PeerMessageProtocol() {
    }

    /**
     * The body is empty, so the registry passed in comes back to the caller unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    /**
     * Descriptor of the PeerMessage type; null until the assigner callback in the static block
     * runs, then read by PeerMessage.getDescriptor and Builder.getDescriptor.
     */
    private static Descriptors.Descriptor internal_static_PeerMessage_descriptor;
    /**
     * Reflection table mapping descriptor fields to accessor methods; created in the assigner and
     * bound to the concrete message and builder classes on first use through
     * ensureFieldAccessorsInitialized.
     */
    private static GeneratedMessage.FieldAccessorTable internal_static_PeerMessage_fieldAccessorTable;

    /**
     * Returns the file-level descriptor stored by the assigner; the message descriptor and the
     * nested enum descriptor are both looked up through this object.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Assigned only inside the assigner callback, so it stays null if building the descriptor
     * fails during class initialization.
     */
    private static Descriptors.FileDescriptor descriptor;

    static {
        // Serialized schema split across concatenated literals; the library reads these characters
        // as raw bytes, so changing any of them alters or breaks the descriptor that the accessor
        // table and every getDescriptor method below rely on.
        String[] descriptorData = {"\n\022peer_message.proto\032\017peer_file.proto\032\021p"
                + "eer_intent.proto\032\021peer_packet.proto\032\025peer"
                + "_properties.proto\032\024peer_handshake.proto\032"
                + "\023peer_big_file.proto\"\367\003\n\013PeerMessage\022.\n\014"
                + "messsageType\030\001 \001(\0162\030.PeerMessage.Message"
                + "Type\022\033\n\006intent\030\002 \001(\0132\013.PeerIntent\022\027\n\004fil"
                + "e\030\003 \001(\0132\t.PeerFile\022\033\n\006packet\030\004 \001(\0132\013.Pee"
                + "rPacket\022\035\n\007fileAck\030\005 \001(\0132\014.PeerFileAck\022#\n"
                + "\nproperties\030\006 \001(\0132\017.PeerProperties\022!\n\thand"
                + "shake\030\007 \001(\0132\016.PeerHandshake\022%\n\013shakeRetur"
                + "n\030\010 \001(\0132\020.PeerShakeReturn\022\035\n\007bigFile\030\t \001("
                + "\0132\014.PeerBigFile\022#\n\nbigFileAck\030\n \001(\0132\017.Pee"
                + "rBigFileAck\"\222\001\n\013MessageType\022\n\n\006INTENT\020\000\022"
                + "\010\n\004FILE\020\001\022\n\n\006PACKET\020\002\022\014\n\010FILE_ACK\020\003\022\016\n\nP"
                + "ROPERTIES\020\004\022\r\n\tHANDSHAKE\020\005\022\024\n\020HANDSHAKE_"
                + "RETURN\020\006\022\014\n\010BIG_FILE\020\007\022\020\n\014BIG_FILE_ACK\020\010B"
                + "0\n\031com.lge.p2p.protocols.genB\023PeerMessag"
                + "eProtocol"};
        // Callback the library invokes once the FileDescriptor has been built and linked to its
        // dependencies; it is where all three static descriptor fields of this class receive their
        // values.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                // Index 0 takes the first message type in the file as PeerMessage; the accessor
                // table and every getDescriptor in this file go through the value stored here.
                internal_static_PeerMessage_descriptor = getDescriptor().getMessageTypes().get(0);
                // Names are listed in field-number order, 1 through 10, and the library resolves
                // each one to methods by adding prefixes such as has, get and set, so
                // "MesssageType" must match hasMesssageType and getMesssageType exactly; renaming
                // one side alone breaks reflective access.
                internal_static_PeerMessage_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_PeerMessage_descriptor, new String[] { "MesssageType",
                        "Intent", "File", "Packet", "FileAck", "Properties", "Handshake", "ShakeReturn",
                        "BigFile", "BigFileAck", });
                // A null return tells the library there is no extension registry to apply for this
                // file.
                return null;
            }
        };
        // Calling each dependency's getDescriptor initializes those classes first, so the six
        // imported descriptors exist before this file's descriptor is linked against them.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] { PeerFileProtocol.getDescriptor(), PeerIntentProtocol.getDescriptor(), PeerPacketProtocol.getDescriptor(),
                PeerPropertiesProtocol.getDescriptor(), PeerHandshakeProtocol.getDescriptor(), PeerBigFileProtocol.getDescriptor() }, assigner);
    }

    /**
     * Protobuf type {@code PeerMessage}
     */
    public static final class PeerMessage extends GeneratedMessage implements PeerMessageOrBuilder {

        /**
         * Values of the messsageType field; each constant stores its position in the descriptor's
         * value list (index) and its number on the wire (value), and the two coincide here,
         * running 0 through 8.
         */
        public enum MessageType implements ProtocolMessageEnum {
            INTENT(0, 0),
            FILE(1, 1),
            PACKET(2, 2),
            FILE_ACK(3, 3),
            PROPERTIES(4, 4),
            HANDSHAKE(5, 5),
            HANDSHAKE_RETURN(6, 6),
            BIG_FILE(7, 7),
            BIG_FILE_ACK(8, 8),
            ;

            /**
             * Plain int forms of the same wire numbers, usable in switch labels and comparisons
             * against raw values read from a stream.
             */
            public static final int INTENT_VALUE = 0;
            public static final int FILE_VALUE = 1;
            public static final int PACKET_VALUE = 2;
            public static final int FILE_ACK_VALUE = 3;
            public static final int PROPERTIES_VALUE = 4;
            public static final int HANDSHAKE_VALUE = 5;
            public static final int HANDSHAKE_RETURN_VALUE = 6;
            public static final int BIG_FILE_VALUE = 7;
            public static final int BIG_FILE_ACK_VALUE = 8;

            /**
             * Returns the wire number rather than the Java ordinal; writeTo and getSerializedSize
             * encode this value. Example: HANDSHAKE_RETURN yields 6.
             */
            public final int getNumber() {
                return value;
            }

            /**
             * Maps a wire number back to a constant. A number outside 0 through 8 gives null
             * instead of an exception, which lets the parsing constructor keep such numbers as
             * unknown fields; any other caller must handle the null. Example: 4 gives PROPERTIES,
             * 9 gives null.
             */
            public static MessageType valueOf(int value) {
                switch (value) {
                case 0:
                    return INTENT;
                case 1:
                    return FILE;
                case 2:
                    return PACKET;
                case 3:
                    return FILE_ACK;
                case 4:
                    return PROPERTIES;
                case 5:
                    return HANDSHAKE;
                case 6:
                    return HANDSHAKE_RETURN;
                case 7:
                    return BIG_FILE;
                case 8:
                    return BIG_FILE_ACK;
                default:
                    return null;
                }
            }

            public static Internal.EnumLiteMap<MessageType> internalGetValueMap() {
                return internalValueMap;
            }

            /**
             * Number-to-constant lookup handed to the library; it delegates to valueOf(int), so it
             * returns null for the same unknown numbers.
             */
            private static Internal.EnumLiteMap<MessageType> internalValueMap = new Internal.EnumLiteMap<MessageType>() {
                public MessageType findValueByNumber(int number) {
                    return MessageType.valueOf(number);
                }
            };

            /**
             * Looks up by index, the position in the descriptor, not by wire number; both give the
             * same entry here because each number equals its position.
             */
            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return getDescriptor().getValues().get(index);
            }

            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }

            /**
             * The enum is taken as the first enum type nested in the PeerMessage descriptor, so
             * this depends on the outer static initializer having run.
             */
            public static final Descriptors.EnumDescriptor getDescriptor() {
                return PeerMessage.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Cached because values() returns a new array copy on every call;
             * valueOf(EnumValueDescriptor) indexes into this single copy instead.
             */
            private static final MessageType[] VALUES = values();

            /**
             * Rejects descriptors that belong to another enum type, then uses the descriptor's
             * index as an array position, which relies on declaration order matching descriptor
             * order. Example: a descriptor with index 3 returns VALUES[3], which is FILE_ACK.
             */
            public static MessageType valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            /**
             * Position in the descriptor's value list, used only by getValueDescriptor.
             */
            private final int index;

            /**
             * Number written on the wire and returned by getNumber.
             */
            private final int value;

            private MessageType(int index, int value) {
                this.index = index;
                this.value = value;
            }
        }

        /**
         * Shared empty message made with the no-init constructor; its field references stay null
         * until the static block at the end of PeerMessage calls initFields, and its bitField0_
         * stays 0, so every has method on it reports false.
         */
        private static final PeerMessage defaultInstance = new PeerMessage(true);
        /**
         * Fields the parser did not recognise, plus messsageType numbers with no matching
         * constant; writeTo emits them after the known fields and getSerializedSize counts them,
         * so they survive a parse and re-serialize round trip.
         */
        private final UnknownFieldSet unknownFields;
        /**
         * Presence bits: field number n uses bit 1 << (n - 1), from 0x1 for messsageType up to
         * 0x200 for bigFileAck. Example: packet is field 4, so its bit is 1 << 3, which is 0x8.
         */
        private int       bitField0_;
        /**
         * Field 1 arrives as tag 8, which is 1 << 3 with wire type 0 for a varint; the parsing
         * constructor switches on that tag.
         */
        public static final int    MESSSAGETYPE_FIELD_NUMBER = 1;
        /**
         * Holds INTENT whenever the field is absent, so an explicit INTENT and a missing value can
         * only be told apart with hasMesssageType.
         */
        private MessageType        messsageType_;

        /**
         * <code>optional .PeerMessage.MessageType messsageType = 1;</code>
         */
        public boolean hasMesssageType() {
            // Presence comes from bit 0x1, not from the stored value, because the getter returns
            // INTENT in both the absent and the explicitly set case.
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>optional .PeerMessage.MessageType messsageType = 1;</code>
         */
        public MessageType getMesssageType() {
            return messsageType_;
        }

        /**
         * Field 2 arrives as tag 18, which is 2 << 3 with wire type 2 for length-delimited data.
         */
        public static final int    INTENT_FIELD_NUMBER = 2;
        /**
         * Holds the PeerIntent default instance when absent; the getters return it without
         * consulting bitField0_, so check hasIntent before trusting the content.
         */
        private PeerIntentProtocol.PeerIntent intent_;

        /**
         * <code>optional .PeerIntent intent = 2;</code>
         */
        public boolean hasIntent() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * <code>optional .PeerIntent intent = 2;</code>
         */
        public PeerIntentProtocol.PeerIntent getIntent() {
            return intent_;
        }

        /**
         * <code>optional .PeerIntent intent = 2;</code>
         */
        public PeerIntentProtocol.PeerIntentOrBuilder getIntentOrBuilder() {
            // The message is immutable, so the read-only view is the same object that getIntent
            // returns.
            return intent_;
        }

        /**
         * Field 3 arrives as tag 26 (3 << 3 | 2); its presence bit is 0x4.
         */
        public static final int    FILE_FIELD_NUMBER  = 3;
        private PeerFileProtocol.PeerFile file_;

        /**
         * <code>optional .PeerFile file = 3;</code>
         */
        public boolean hasFile() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * <code>optional .PeerFile file = 3;</code>
         */
        public PeerFileProtocol.PeerFile getFile() {
            return file_;
        }

        /**
         * <code>optional .PeerFile file = 3;</code>
         */
        public PeerFileProtocol.PeerFileOrBuilder getFileOrBuilder() {
            return file_;
        }

        /**
         * Field 4 arrives as tag 34 (4 << 3 | 2); its presence bit is 0x8.
         */
        public static final int    PACKET_FIELD_NUMBER = 4;
        private PeerPacketProtocol.PeerPacket packet_;

        /**
         * <code>optional .PeerPacket packet = 4;</code>
         */
        public boolean hasPacket() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        /**
         * <code>optional .PeerPacket packet = 4;</code>
         */
        public PeerPacketProtocol.PeerPacket getPacket() {
            return packet_;
        }

        /**
         * <code>optional .PeerPacket packet = 4;</code>
         */
        public PeerPacketProtocol.PeerPacketOrBuilder getPacketOrBuilder() {
            return packet_;
        }

        /**
         * Field 5 arrives as tag 42 (5 << 3 | 2); its presence bit is 0x10.
         */
        public static final int    FILEACK_FIELD_NUMBER = 5;
        private PeerFileProtocol.PeerFileAck fileAck_;

        /**
         * <code>optional .PeerFileAck fileAck = 5;</code>
         */
        public boolean hasFileAck() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        /**
         * <code>optional .PeerFileAck fileAck = 5;</code>
         */
        public PeerFileProtocol.PeerFileAck getFileAck() {
            return fileAck_;
        }

        /**
         * <code>optional .PeerFileAck fileAck = 5;</code>
         */
        public PeerFileProtocol.PeerFileAckOrBuilder getFileAckOrBuilder() {
            return fileAck_;
        }

        /**
         * Field 6 arrives as tag 50 (6 << 3 | 2); its presence bit is 0x20.
         */
        public static final int    PROPERTIES_FIELD_NUMBER = 6;
        private PeerPropertiesProtocol.PeerProperties properties_;

        /**
         * <code>optional .PeerProperties properties = 6;</code>
         */
        public boolean hasProperties() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        /**
         * <code>optional .PeerProperties properties = 6;</code>
         */
        public PeerPropertiesProtocol.PeerProperties getProperties() {
            return properties_;
        }

        /**
         * <code>optional .PeerProperties properties = 6;</code>
         */
        public PeerPropertiesProtocol.PeerPropertiesOrBuilder getPropertiesOrBuilder() {
            return properties_;
        }

        /**
         * Field 7 arrives as tag 58 (7 << 3 | 2); its presence bit is 0x40.
         */
        public static final int    HANDSHAKE_FIELD_NUMBER = 7;
        private PeerHandshakeProtocol.PeerHandshake handshake_;

        /**
         * <code>optional .PeerHandshake handshake = 7;</code>
         */
        public boolean hasHandshake() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        /**
         * <code>optional .PeerHandshake handshake = 7;</code>
         */
        public PeerHandshakeProtocol.PeerHandshake getHandshake() {
            return handshake_;
        }

        /**
         * <code>optional .PeerHandshake handshake = 7;</code>
         */
        public PeerHandshakeProtocol.PeerHandshakeOrBuilder getHandshakeOrBuilder() {
            return handshake_;
        }

        /**
         * Field 8 arrives as tag 66 (8 << 3 | 2); its presence bit is 0x80.
         */
        public static final int    SHAKERETURN_FIELD_NUMBER = 8;
        private PeerHandshakeProtocol.PeerShakeReturn shakeReturn_;

        /**
         * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
         */
        public boolean hasShakeReturn() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        /**
         * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
         */
        public PeerHandshakeProtocol.PeerShakeReturn getShakeReturn() {
            return shakeReturn_;
        }

        /**
         * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
         */
        public PeerHandshakeProtocol.PeerShakeReturnOrBuilder getShakeReturnOrBuilder() {
            return shakeReturn_;
        }

        /**
         * Field 9 arrives as tag 74 (9 << 3 | 2); its presence bit is 0x100.
         */
        public static final int    BIGFILE_FIELD_NUMBER = 9;
        private PeerBigFileProtocol.PeerBigFile bigFile_;

        /**
         * <code>optional .PeerBigFile bigFile = 9;</code>
         */
        public boolean hasBigFile() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        /**
         * <code>optional .PeerBigFile bigFile = 9;</code>
         */
        public PeerBigFileProtocol.PeerBigFile getBigFile() {
            return bigFile_;
        }

        /**
         * <code>optional .PeerBigFile bigFile = 9;</code>
         */
        public PeerBigFileProtocol.PeerBigFileOrBuilder getBigFileOrBuilder() {
            return bigFile_;
        }

        /**
         * Field 10 arrives as tag 82 (10 << 3 | 2); its presence bit is 0x200, the highest bit
         * this message uses.
         */
        public static final int    BIGFILEACK_FIELD_NUMBER = 10;
        private PeerBigFileProtocol.PeerBigFileAck bigFileAck_;

        /**
         * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
         */
        public boolean hasBigFileAck() {
            return ((bitField0_ & 0x00000200) == 0x00000200);
        }

        /**
         * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
         */
        public PeerBigFileProtocol.PeerBigFileAck getBigFileAck() {
            return bigFileAck_;
        }

        /**
         * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
         */
        public PeerBigFileProtocol.PeerBigFileAckOrBuilder getBigFileAckOrBuilder() {
            return bigFileAck_;
        }

        /**
         * Entry point for the static parseFrom methods below; parsePartialFrom only runs the
         * parsing constructor, while the inherited parseFrom variants also check isInitialized on
         * the result and throw InvalidProtocolBufferException when it fails.
         */
        public static Parser<PeerMessage> PARSER = new AbstractParser<PeerMessage>() {
            public PeerMessage parsePartialFrom(CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PeerMessage(input, extensionRegistry);
            }
        };

        @Override
        public com.google.protobuf.Parser<PeerMessage> getParserForType() {
            // Lets generic library code reach PARSER through an instance rather than the static
            // field.
            return PARSER;
        }

        /**
         * Gives every field its default value without touching bitField0_; the parsing constructor
         * calls it before reading so absent fields hold defaults instead of null, and the static
         * block calls it to complete defaultInstance.
         */
        private void initFields() {
            messsageType_ = MessageType.INTENT;
            intent_ = PeerIntentProtocol.PeerIntent.getDefaultInstance();
            file_ = PeerFileProtocol.PeerFile.getDefaultInstance();
            packet_ = PeerPacketProtocol.PeerPacket.getDefaultInstance();
            fileAck_ = PeerFileProtocol.PeerFileAck.getDefaultInstance();
            properties_ = PeerPropertiesProtocol.PeerProperties.getDefaultInstance();
            handshake_ = PeerHandshakeProtocol.PeerHandshake.getDefaultInstance();
            shakeReturn_ = PeerHandshakeProtocol.PeerShakeReturn.getDefaultInstance();
            bigFile_ = PeerBigFileProtocol.PeerBigFile.getDefaultInstance();
            bigFileAck_ = PeerBigFileProtocol.PeerBigFileAck.getDefaultInstance();
        }

        /**
         * Cache for isInitialized: -1 means not yet computed, 0 false, 1 true. The cache holds
         * because a built or parsed message's fields are not reassigned after construction.
         */
        private byte        memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            // Only intent, file, handshake and bigFile are checked, and each only when its bit is
            // set; packet, fileAck, properties, shakeReturn and bigFileAck are not consulted, so a
            // message with no fields set is initialized. The first failing check stores 0 so later
            // calls return false at once.
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }

            if (hasIntent()) {
                if (!getIntent().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            if (hasFile()) {
                if (!getFile().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            if (hasHandshake()) {
                if (!getHandshake().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            if (hasBigFile()) {
                if (!getBigFile().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Computing the size first fills the memoized sizes of this message and its nested
            // messages, which writeMessage uses to write each nested length prefix ahead of the
            // nested bytes.
            getSerializedSize();
            // Fields go out in ascending field number and only when their bit is set, so an absent
            // field costs nothing even though it holds a default value. Example: a message with
            // only messsageType FILE set writes tag byte 8 and value byte 1, two bytes in total.
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeEnum(1, messsageType_.getNumber());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeMessage(2, intent_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeMessage(3, file_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeMessage(4, packet_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeMessage(5, fileAck_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeMessage(6, properties_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeMessage(7, handshake_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeMessage(8, shakeReturn_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeMessage(9, bigFile_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                output.writeMessage(10, bigFileAck_);
            }
            // Unknown fields are appended after all known fields, so their original order relative
            // to known fields is not kept.
            getUnknownFields().writeTo(output);
        }

        /**
         * -1 means the size has not been computed; the first getSerializedSize call stores the
         * result here.
         */
        private int         memoizedSerializedSize = -1;

        @Override
        public int getSerializedSize() {
            // Returns the cached size when one exists; the cache is never reset, which is correct
            // only because the message does not change after construction.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // computeEnumSize counts the tag and the varint of the number. Example: field 1
                // holding HANDSHAKE_RETURN (6) needs one tag byte and one value byte, 2 bytes.
                size += CodedOutputStream.computeEnumSize(1, messsageType_.getNumber());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                // computeMessageSize counts the tag, the varint length prefix and the nested
                // message's own size. Example: an intent that serializes to 5 bytes costs 1 + 1 +
                // 5 = 7 bytes here.
                size += CodedOutputStream.computeMessageSize(2, intent_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream.computeMessageSize(3, file_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream.computeMessageSize(4, packet_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream.computeMessageSize(5, fileAck_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream.computeMessageSize(6, properties_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream.computeMessageSize(7, handshake_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += CodedOutputStream.computeMessageSize(8, shakeReturn_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += CodedOutputStream.computeMessageSize(9, bigFile_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                size += CodedOutputStream.computeMessageSize(10, bigFileAck_);
            }
            // Unknown fields are added so the total equals exactly what writeTo emits.
            size += getUnknownFields().getSerializedSize();
            // Stored only after the full sum, so a partially computed size is never visible to
            // writeTo.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Fixed serial version for Java serialization of this class.
         */
        private static final long serialVersionUID = 0L;

        /**
         * Java serialization writes whatever object the superclass's writeReplace returns in place
         * of this instance.
         */
        @Override
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Parses a complete buffer; malformed bytes or a failed isInitialized check both surface
         * as InvalidProtocolBufferException.
         */
        public static PeerMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PeerMessage parseFrom(ByteString data,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PeerMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PeerMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PeerMessage parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PeerMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then that many bytes, so several messages can follow
         * one another on one stream; returns null when the stream is already at its end before the
         * prefix.
         */
        public static PeerMessage parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static PeerMessage parseDelimitedFrom(InputStream input,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        /**
         * Reads fields until the stream reports tag 0 at end of input, then checks isInitialized
         * as the other parseFrom variants do.
         */
        public static PeerMessage parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PeerMessage parseFrom(CodedInputStream input,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * A fresh builder with every field absent and holding its default.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the fields whose presence bit is set in prototype, through mergeFrom.
         */
        public static Builder newBuilder(PeerMessage prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * The returned builder is independent; editing it never changes this message.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Used when this message is edited inside a parent builder; the parent link lets the new
         * builder report its changes upward.
         */
        @Override
        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code PeerMessage}
         */
        public static final class Builder extends GeneratedMessage.Builder<Builder> implements PeerMessageOrBuilder {
            /**
             * Returns the same descriptor object as PeerMessage.getDescriptor, read from the outer
             * class's static field.
             */
            public static final Descriptors.Descriptor getDescriptor() {
                return PeerMessageProtocol.internal_static_PeerMessage_descriptor;
            }

            @Override
            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                // Binds the accessor table to PeerMessage and Builder on first call, resolving the
                // names listed in the assigner to real methods.
                return PeerMessageProtocol.internal_static_PeerMessage_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(PeerMessage.class, Builder.class);
            }

            private Builder() {
                // Constructors are private; callers obtain builders through
                // PeerMessage.newBuilder, toBuilder or newBuilderForType.
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * When the library's alwaysUseFieldBuilders flag is set, all nine nested field
             * builders are created up front; otherwise each is created lazily by its own
             * get...FieldBuilder method the first time it is needed.
             */
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                    getIntentFieldBuilder();
                    getFileFieldBuilder();
                    getPacketFieldBuilder();
                    getFileAckFieldBuilder();
                    getPropertiesFieldBuilder();
                    getHandshakeFieldBuilder();
                    getShakeReturnFieldBuilder();
                    getBigFileFieldBuilder();
                    getBigFileAckFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets all ten fields to their defaults and clears every bit. Where a nested field
             * builder already exists it is cleared in place rather than replaced, because once
             * that builder owns the value the plain field is null and must stay that way.
             */
            public Builder clear() {
                super.clear();
                messsageType_ = MessageType.INTENT;
                bitField0_ = (bitField0_ & ~0x00000001);
                if (intentBuilder_ == null) {
                    intent_ = PeerIntentProtocol.PeerIntent.getDefaultInstance();
                } else {
                    intentBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000002);
                if (fileBuilder_ == null) {
                    file_ = PeerFileProtocol.PeerFile.getDefaultInstance();
                } else {
                    fileBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000004);
                if (packetBuilder_ == null) {
                    packet_ = PeerPacketProtocol.PeerPacket.getDefaultInstance();
                } else {
                    packetBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000008);
                if (fileAckBuilder_ == null) {
                    fileAck_ = PeerFileProtocol.PeerFileAck.getDefaultInstance();
                } else {
                    fileAckBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000010);
                if (propertiesBuilder_ == null) {
                    properties_ = PeerPropertiesProtocol.PeerProperties.getDefaultInstance();
                } else {
                    propertiesBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000020);
                if (handshakeBuilder_ == null) {
                    handshake_ = PeerHandshakeProtocol.PeerHandshake.getDefaultInstance();
                } else {
                    handshakeBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000040);
                if (shakeReturnBuilder_ == null) {
                    shakeReturn_ = PeerHandshakeProtocol.PeerShakeReturn.getDefaultInstance();
                } else {
                    shakeReturnBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000080);
                if (bigFileBuilder_ == null) {
                    bigFile_ = PeerBigFileProtocol.PeerBigFile.getDefaultInstance();
                } else {
                    bigFileBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000100);
                if (bigFileAckBuilder_ == null) {
                    bigFileAck_ = PeerBigFileProtocol.PeerBigFileAck.getDefaultInstance();
                } else {
                    bigFileAckBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000200);
                return this;
            }

            /**
             * Copies through buildPartial and mergeFrom, so the clone receives only fields whose
             * bit is set, and nested field builders of the original are not carried over.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return PeerMessageProtocol.internal_static_PeerMessage_descriptor;
            }

            public PeerMessage getDefaultInstanceForType() {
                return PeerMessage.getDefaultInstance();
            }

            /**
             * Throws the library's uninitialized-message exception when a checked nested message
             * (intent, file, handshake or bigFile) reports not initialized; buildPartial skips
             * that check.
             */
            public PeerMessage build() {
                PeerMessage result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies every field value whether or not its bit is set, and copies the bits one to
             * one, so presence in the result matches the builder; fields owned by a nested field
             * builder are taken from that builder's build().
             */
            public PeerMessage buildPartial() {
                PeerMessage result = new PeerMessage(this);
                // Every bit set in the builder is set on the result. Example: builder bits 0x5,
                // messsageType plus file, give result bits 0x5.
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                // Copied unconditionally; the result's bit alone decides whether writeTo emits it.
                result.messsageType_ = messsageType_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                if (intentBuilder_ == null) {
                    result.intent_ = intent_;
                } else {
                    // The stored message is a snapshot, so later edits through the nested builder
                    // do not change this result.
                    result.intent_ = intentBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                if (fileBuilder_ == null) {
                    result.file_ = file_;
                } else {
                    result.file_ = fileBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                if (packetBuilder_ == null) {
                    result.packet_ = packet_;
                } else {
                    result.packet_ = packetBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                if (fileAckBuilder_ == null) {
                    result.fileAck_ = fileAck_;
                } else {
                    result.fileAck_ = fileAckBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                if (propertiesBuilder_ == null) {
                    result.properties_ = properties_;
                } else {
                    result.properties_ = propertiesBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                if (handshakeBuilder_ == null) {
                    result.handshake_ = handshake_;
                } else {
                    result.handshake_ = handshakeBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                if (shakeReturnBuilder_ == null) {
                    result.shakeReturn_ = shakeReturn_;
                } else {
                    result.shakeReturn_ = shakeReturnBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                    to_bitField0_ |= 0x00000100;
                }
                if (bigFileBuilder_ == null) {
                    result.bigFile_ = bigFile_;
                } else {
                    result.bigFile_ = bigFileBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                    to_bitField0_ |= 0x00000200;
                }
                if (bigFileAckBuilder_ == null) {
                    result.bigFileAck_ = bigFileAck_;
                } else {
                    result.bigFileAck_ = bigFileAckBuilder_.build();
                }
                // Presence bits are assigned in one step after all values are copied.
                result.bitField0_ = to_bitField0_;
                // Lets the library's change tracking know a message was produced from the current
                // builder state.
                onBuilt();
                return result;
            }

            /**
             * A PeerMessage takes the typed merge below; any other Message type goes to the
             * superclass's reflection-based merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof PeerMessage) {
                    return mergeFrom((PeerMessage)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Returns at once for the shared default instance, which has no bits set. messsageType
             * is overwritten when set in other, while each set sub-message is merged into the
             * current one so sub-fields from both sides combine; unknown fields from other are
             * appended.
             */
            public Builder mergeFrom(PeerMessage other) {
                if (other == PeerMessage.getDefaultInstance()) {
                    return this;
                }
                if (other.hasMesssageType()) {
                    setMesssageType(other.getMesssageType());
                }
                if (other.hasIntent()) {
                    mergeIntent(other.getIntent());
                }
                if (other.hasFile()) {
                    mergeFile(other.getFile());
                }
                if (other.hasPacket()) {
                    mergePacket(other.getPacket());
                }
                if (other.hasFileAck()) {
                    mergeFileAck(other.getFileAck());
                }
                if (other.hasProperties()) {
                    mergeProperties(other.getProperties());
                }
                if (other.hasHandshake()) {
                    mergeHandshake(other.getHandshake());
                }
                if (other.hasShakeReturn()) {
                    mergeShakeReturn(other.getShakeReturn());
                }
                if (other.hasBigFile()) {
                    mergeBigFile(other.getBigFile());
                }
                if (other.hasBigFileAck()) {
                    mergeBigFileAck(other.getBigFileAck());
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Same four checks as PeerMessage.isInitialized, but without a cache because builder
             * state keeps changing.
             */
            public final boolean isInitialized() {
                if (hasIntent()) {
                    if (!getIntent().isInitialized()) {
                        return false;
                    }
                }
                if (hasFile()) {
                    if (!getFile().isInitialized()) {
                        return false;
                    }
                }
                if (hasHandshake()) {
                    if (!getHandshake().isInitialized()) {
                        return false;
                    }
                }
                if (hasBigFile()) {
                    if (!getBigFile().isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Parses into a separate message first and merges afterwards. If parsing fails, the
             * partly read message carried by the exception is still merged in the finally block
             * before the exception propagates, so the builder keeps every field read before the
             * error.
             */
            public Builder mergeFrom(CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry) throws IOException {
                PeerMessage parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PeerMessage)e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Builder-side presence bits with the same layout as the message: field n at bit 1 <<
             * (n - 1).
             */
            private int         bitField0_;
            /**
             * Starts at INTENT so an absent messsageType matches the message's default.
             */
            private MessageType messsageType_ = MessageType.INTENT;

            /**
             * <code>optional .PeerMessage.MessageType messsageType = 1;</code>
             */
            public boolean hasMesssageType() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * <code>optional .PeerMessage.MessageType messsageType = 1;</code>
             */
            public MessageType getMesssageType() {
                return messsageType_;
            }

            /**
             * <code>optional .PeerMessage.MessageType messsageType = 1;</code>
             */
            public Builder setMesssageType(MessageType value) {
                // A null value would otherwise fail later, when writeTo or getSerializedSize calls
                // getNumber on it.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                messsageType_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional .PeerMessage.MessageType messsageType = 1;</code>
             */
            public Builder clearMesssageType() {
                // Clears bit 0x1 and restores INTENT, so hasMesssageType turns false while
                // getMesssageType still returns a non-null default.
                bitField0_ = (bitField0_ & ~0x00000001);
                messsageType_ = MessageType.INTENT;
                onChanged();
                return this;
            }

            /**
             * Only one of intent_ and intentBuilder_ holds the value at a time: intent_ starts as
             * the default instance, and once getIntentFieldBuilder runs, intent_ becomes null and
             * every read and write goes through intentBuilder_.
             */
            private PeerIntentProtocol.PeerIntent intent_ = PeerIntentProtocol.PeerIntent.getDefaultInstance();
            private SingleFieldBuilder<PeerIntentProtocol.PeerIntent, PeerIntentProtocol.PeerIntent.Builder, PeerIntentProtocol.PeerIntentOrBuilder> intentBuilder_;

            /**
             * <code>optional .PeerIntent intent = 2;</code>
             */
            public boolean hasIntent() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * <code>optional .PeerIntent intent = 2;</code>
             */
            public PeerIntentProtocol.PeerIntent getIntent() {
                // Reads from whichever holder currently owns the value; with a field builder
                // present this builds a message from its current state.
                if (intentBuilder_ == null) {
                    return intent_;
                } else {
                    return intentBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .PeerIntent intent = 2;</code>
             */
            public Builder setIntent(PeerIntentProtocol.PeerIntent value) {
                // Null is rejected explicitly only on the plain-field path; with a field builder
                // present the value goes to its setMessage. Bit 0x2 is set on both paths.
                if (intentBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    intent_ = value;
                    onChanged();
                } else {
                    intentBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            /**
             * <code>optional .PeerIntent intent = 2;</code>
             */
            public Builder setIntent(PeerIntentProtocol.PeerIntent.Builder builderForValue) {
                // Builds the supplied builder at once, so later edits to builderForValue do not
                // reach this field.
                if (intentBuilder_ == null) {
                    intent_ = builderForValue.build();
                    onChanged();
                } else {
                    intentBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            /**
             * <code>optional .PeerIntent intent = 2;</code>
             */
            public Builder mergeIntent(PeerIntentProtocol.PeerIntent value) {
                // When the field is present and not the shared default, value is merged into a
                // copy of the current message; otherwise it replaces it. Example: current intent
                // sets one sub-field and value sets another, giving a result with both; with bit
                // 0x2 clear, value is stored as is. The default check compares references, not
                // contents.
                if (intentBuilder_ == null) {
                    if (((bitField0_ & 0x00000002) == 0x00000002)
                            && intent_ != PeerIntentProtocol.PeerIntent.getDefaultInstance()) {
                        intent_ = PeerIntentProtocol.PeerIntent.newBuilder(intent_).mergeFrom(value)
                                .buildPartial();
                    } else {
                        intent_ = value;
                    }
                    onChanged();
                } else {
                    intentBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            /**
             * <code>optional .PeerIntent intent = 2;</code>
             */
            public Builder clearIntent() {
                // Restores the default and clears bit 0x2; an existing field builder is cleared in
                // place so it keeps ownership.
                if (intentBuilder_ == null) {
                    intent_ = PeerIntentProtocol.PeerIntent.getDefaultInstance();
                    onChanged();
                } else {
                    intentBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000002);
                return this;
            }

            /**
             * <code>optional .PeerIntent intent = 2;</code>
             */
            public PeerIntentProtocol.PeerIntent.Builder getIntentBuilder() {
                // Sets bit 0x2 before returning the nested builder, so just calling this marks
                // intent present even if nothing is ever written to it.
                bitField0_ |= 0x00000002;
                onChanged();
                return getIntentFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .PeerIntent intent = 2;</code>
             */
            public PeerIntentProtocol.PeerIntentOrBuilder getIntentOrBuilder() {
                // Returns a live read view without building a message, unlike getIntent, which
                // builds whenever a field builder exists.
                if (intentBuilder_ != null) {
                    return intentBuilder_.getMessageOrBuilder();
                } else {
                    return intent_;
                }
            }

            /**
             * <code>optional .PeerIntent intent = 2;</code>
             */
            private SingleFieldBuilder<PeerIntentProtocol.PeerIntent, PeerIntentProtocol.PeerIntent.Builder, PeerIntentProtocol.PeerIntentOrBuilder> getIntentFieldBuilder() {
                // Created on first use from the current value, the parent link for change
                // notifications and the clean flag; intent_ is then set to null so the value has a
                // single owner from here on.
                if (intentBuilder_ == null) {
                    intentBuilder_ = new SingleFieldBuilder<>(
                            intent_, getParentForChildren(), isClean());
                    intent_ = null;
                }
                return intentBuilder_;
            }

            /**
             * file_ and fileBuilder_ keep the single-owner rule described for the intent pair.
             * Presence is bit 0x4, and file is one of the four sub-messages whose initialization
             * build checks.
             */
            private PeerFileProtocol.PeerFile file_ = PeerFileProtocol.PeerFile.getDefaultInstance();
            private SingleFieldBuilder<PeerFileProtocol.PeerFile, PeerFileProtocol.PeerFile.Builder, PeerFileProtocol.PeerFileOrBuilder> fileBuilder_;

            /**
             * <code>optional .PeerFile file = 3;</code>
             */
            public boolean hasFile() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * <code>optional .PeerFile file = 3;</code>
             */
            public PeerFileProtocol.PeerFile getFile() {
                if (fileBuilder_ == null) {
                    return file_;
                } else {
                    return fileBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .PeerFile file = 3;</code>
             */
            public Builder setFile(PeerFileProtocol.PeerFile value) {
                if (fileBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    file_ = value;
                    onChanged();
                } else {
                    fileBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            /**
             * <code>optional .PeerFile file = 3;</code>
             */
            public Builder setFile(PeerFileProtocol.PeerFile.Builder builderForValue) {
                // The builder argument is built immediately, so this field holds a snapshot of its
                // state at call time.
                if (fileBuilder_ == null) {
                    file_ = builderForValue.build();
                    onChanged();
                } else {
                    fileBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            /**
             * <code>optional .PeerFile file = 3;</code>
             */
            public Builder mergeFile(PeerFileProtocol.PeerFile value) {
                // Combines with a present, non-default file; with bit 0x4 clear or only the shared
                // default stored, the argument itself becomes the new value.
                if (fileBuilder_ == null) {
                    if (((bitField0_ & 0x00000004) == 0x00000004)
                            && file_ != PeerFileProtocol.PeerFile.getDefaultInstance()) {
                        file_ = PeerFileProtocol.PeerFile.newBuilder(file_).mergeFrom(value)
                                .buildPartial();
                    } else {
                        file_ = value;
                    }
                    onChanged();
                } else {
                    fileBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            /**
             * <code>optional .PeerFile file = 3;</code>
             */
            public Builder clearFile() {
                if (fileBuilder_ == null) {
                    file_ = PeerFileProtocol.PeerFile.getDefaultInstance();
                    onChanged();
                } else {
                    fileBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000004);
                return this;
            }

            /**
             * <code>optional .PeerFile file = 3;</code>
             */
            public PeerFileProtocol.PeerFile.Builder getFileBuilder() {
                // Marks file present through bit 0x4 before handing out the nested builder, and
                // moves ownership to fileBuilder_ if that has not happened yet.
                bitField0_ |= 0x00000004;
                onChanged();
                return getFileFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .PeerFile file = 3;</code>
             */
            public PeerFileProtocol.PeerFileOrBuilder getFileOrBuilder() {
                if (fileBuilder_ != null) {
                    return fileBuilder_.getMessageOrBuilder();
                } else {
                    return file_;
                }
            }

            /**
             * <code>optional .PeerFile file = 3;</code>
             */
            private SingleFieldBuilder<PeerFileProtocol.PeerFile, PeerFileProtocol.PeerFile.Builder, PeerFileProtocol.PeerFileOrBuilder> getFileFieldBuilder() {
                // The current file_ seeds the new field builder and is then cleared, so later
                // reads in this builder go through fileBuilder_.
                if (fileBuilder_ == null) {
                    fileBuilder_ = new SingleFieldBuilder<>(
                            file_, getParentForChildren(), isClean());
                    file_ = null;
                }
                return fileBuilder_;
            }

            /**
             * Same single-owner pairing for packet, with presence bit 0x8; packet is not part of
             * either isInitialized check, so build accepts it in any state.
             */
            private PeerPacketProtocol.PeerPacket packet_ = PeerPacketProtocol.PeerPacket.getDefaultInstance();
            private SingleFieldBuilder<PeerPacketProtocol.PeerPacket, PeerPacketProtocol.PeerPacket.Builder, PeerPacketProtocol.PeerPacketOrBuilder> packetBuilder_;

            /**
             * <code>optional .PeerPacket packet = 4;</code>
             */
            public boolean hasPacket() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            /**
             * <code>optional .PeerPacket packet = 4;</code>
             */
            public PeerPacketProtocol.PeerPacket getPacket() {
                if (packetBuilder_ == null) {
                    return packet_;
                } else {
                    return packetBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .PeerPacket packet = 4;</code>
             */
            public Builder setPacket(PeerPacketProtocol.PeerPacket value) {
                if (packetBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    packet_ = value;
                    onChanged();
                } else {
                    packetBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000008;
                return this;
            }

            /**
             * <code>optional .PeerPacket packet = 4;</code>
             */
            public Builder setPacket(PeerPacketProtocol.PeerPacket.Builder builderForValue) {
                if (packetBuilder_ == null) {
                    packet_ = builderForValue.build();
                    onChanged();
                } else {
                    packetBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000008;
                return this;
            }

            /**
             * <code>optional .PeerPacket packet = 4;</code>
             */
            public Builder mergePacket(PeerPacketProtocol.PeerPacket value) {
                // Follows mergeIntent: bit 0x8 set with a non-default current value means a
                // field-by-field merge through a new PeerPacket builder; otherwise the argument
                // replaces the current value.
                if (packetBuilder_ == null) {
                    if (((bitField0_ & 0x00000008) == 0x00000008)
                            && packet_ != PeerPacketProtocol.PeerPacket.getDefaultInstance()) {
                        packet_ = PeerPacketProtocol.PeerPacket.newBuilder(packet_).mergeFrom(value)
                                .buildPartial();
                    } else {
                        packet_ = value;
                    }
                    onChanged();
                } else {
                    packetBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000008;
                return this;
            }

            /**
             * <code>optional .PeerPacket packet = 4;</code>
             */
            public Builder clearPacket() {
                if (packetBuilder_ == null) {
                    packet_ = PeerPacketProtocol.PeerPacket.getDefaultInstance();
                    onChanged();
                } else {
                    packetBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000008);
                return this;
            }

            /**
             * <code>optional .PeerPacket packet = 4;</code>
             */
            public PeerPacketProtocol.PeerPacket.Builder getPacketBuilder() {
                // Sets bit 0x8, so a later build writes packet even if the nested builder is never
                // touched. Example: a PeerPacket with nothing set has size 0, so the field still
                // costs a tag byte and a zero length, 2 bytes.
                bitField0_ |= 0x00000008;
                onChanged();
                return getPacketFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .PeerPacket packet = 4;</code>
             */
            public PeerPacketProtocol.PeerPacketOrBuilder getPacketOrBuilder() {
                if (packetBuilder_ != null) {
                    return packetBuilder_.getMessageOrBuilder();
                } else {
                    return packet_;
                }
            }

            /**
             * <code>optional .PeerPacket packet = 4;</code>
             */
            private SingleFieldBuilder<PeerPacketProtocol.PeerPacket, PeerPacketProtocol.PeerPacket.Builder, PeerPacketProtocol.PeerPacketOrBuilder> getPacketFieldBuilder() {
                if (packetBuilder_ == null) {
                    packetBuilder_ = new SingleFieldBuilder<>(
                            packet_, getParentForChildren(), isClean());
                    packet_ = null;
                }
                return packetBuilder_;
            }

            /**
             * fileAck pair with presence bit 0x10; like packet, it is not consulted by
             * isInitialized.
             */
            private PeerFileProtocol.PeerFileAck fileAck_ = PeerFileProtocol.PeerFileAck.getDefaultInstance();
            private SingleFieldBuilder<PeerFileProtocol.PeerFileAck, PeerFileProtocol.PeerFileAck.Builder, PeerFileProtocol.PeerFileAckOrBuilder> fileAckBuilder_;

            /**
             * <code>optional .PeerFileAck fileAck = 5;</code>
             */
            public boolean hasFileAck() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            /**
             * <code>optional .PeerFileAck fileAck = 5;</code>
             */
            public PeerFileProtocol.PeerFileAck getFileAck() {
                if (fileAckBuilder_ == null) {
                    return fileAck_;
                } else {
                    return fileAckBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .PeerFileAck fileAck = 5;</code>
             */
            public Builder setFileAck(PeerFileProtocol.PeerFileAck value) {
                if (fileAckBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    fileAck_ = value;
                    onChanged();
                } else {
                    fileAckBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000010;
                return this;
            }

            /**
             * <code>optional .PeerFileAck fileAck = 5;</code>
             */
            public Builder setFileAck(PeerFileProtocol.PeerFileAck.Builder builderForValue) {
                if (fileAckBuilder_ == null) {
                    fileAck_ = builderForValue.build();
                    onChanged();
                } else {
                    fileAckBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000010;
                return this;
            }

            /**
             * <code>optional .PeerFileAck fileAck = 5;</code>
             */
            public Builder mergeFileAck(PeerFileProtocol.PeerFileAck value) {
                // With bit 0x10 set and a non-default current value, the merge result comes from
                // buildPartial, so it is not checked for initialization at this point.
                if (fileAckBuilder_ == null) {
                    if (((bitField0_ & 0x00000010) == 0x00000010)
                            && fileAck_ != PeerFileProtocol.PeerFileAck.getDefaultInstance()) {
                        fileAck_ = PeerFileProtocol.PeerFileAck.newBuilder(fileAck_)
                                .mergeFrom(value).buildPartial();
                    } else {
                        fileAck_ = value;
                    }
                    onChanged();
                } else {
                    fileAckBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000010;
                return this;
            }

            /**
             * <code>optional .PeerFileAck fileAck = 5;</code>
             */
            public Builder clearFileAck() {
                if (fileAckBuilder_ == null) {
                    fileAck_ = PeerFileProtocol.PeerFileAck.getDefaultInstance();
                    onChanged();
                } else {
                    fileAckBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000010);
                return this;
            }

            /**
             * <code>optional .PeerFileAck fileAck = 5;</code>
             */
            public PeerFileProtocol.PeerFileAck.Builder getFileAckBuilder() {
                // Marks fileAck present via bit 0x10 before returning the nested builder, and
                // transfers ownership to fileAckBuilder_ on first call.
                bitField0_ |= 0x00000010;
                onChanged();
                return getFileAckFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .PeerFileAck fileAck = 5;</code>
             */
            public PeerFileProtocol.PeerFileAckOrBuilder getFileAckOrBuilder() {
                if (fileAckBuilder_ != null) {
                    return fileAckBuilder_.getMessageOrBuilder();
                } else {
                    return fileAck_;
                }
            }

            /**
             * <code>optional .PeerFileAck fileAck = 5;</code>
             */
            private SingleFieldBuilder<PeerFileProtocol.PeerFileAck, PeerFileProtocol.PeerFileAck.Builder, PeerFileProtocol.PeerFileAckOrBuilder> getFileAckFieldBuilder() {
                if (fileAckBuilder_ == null) {
                    fileAckBuilder_ = new SingleFieldBuilder<>(
                            fileAck_, getParentForChildren(), isClean());
                    fileAck_ = null;
                }
                return fileAckBuilder_;
            }

            /**
             * properties pair with presence bit 0x20; not part of either isInitialized check.
             */
            private PeerPropertiesProtocol.PeerProperties properties_ = PeerPropertiesProtocol.PeerProperties.getDefaultInstance();
            private SingleFieldBuilder<PeerPropertiesProtocol.PeerProperties, PeerPropertiesProtocol.PeerProperties.Builder, PeerPropertiesProtocol.PeerPropertiesOrBuilder> propertiesBuilder_;

            /**
             * <code>optional .PeerProperties properties = 6;</code>
             */
            public boolean hasProperties() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            /**
             * <code>optional .PeerProperties properties = 6;</code>
             */
            public PeerPropertiesProtocol.PeerProperties getProperties() {
                if (propertiesBuilder_ == null) {
                    return properties_;
                } else {
                    return propertiesBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .PeerProperties properties = 6;</code>
             */
            public Builder setProperties(PeerPropertiesProtocol.PeerProperties value) {
                if (propertiesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    properties_ = value;
                    onChanged();
                } else {
                    propertiesBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000020;
                return this;
            }

            /**
             * <code>optional .PeerProperties properties = 6;</code>
             */
            public Builder setProperties(PeerPropertiesProtocol.PeerProperties.Builder builderForValue) {
                if (propertiesBuilder_ == null) {
                    properties_ = builderForValue.build();
                    onChanged();
                } else {
                    propertiesBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000020;
                return this;
            }

            /**
             * <code>optional .PeerProperties properties = 6;</code>
             */
            public Builder mergeProperties(PeerPropertiesProtocol.PeerProperties value) {
                // A present, non-default properties value is combined with the argument through a
                // PeerProperties builder; otherwise the argument is stored directly.
                if (propertiesBuilder_ == null) {
                    if (((bitField0_ & 0x00000020) == 0x00000020)
                            && properties_ != PeerPropertiesProtocol.PeerProperties.getDefaultInstance()) {
                        properties_ = PeerPropertiesProtocol.PeerProperties.newBuilder(properties_)
                                .mergeFrom(value).buildPartial();
                    } else {
                        properties_ = value;
                    }
                    onChanged();
                } else {
                    propertiesBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000020;
                return this;
            }

            /**
             * <code>optional .PeerProperties properties = 6;</code>
             */
            public Builder clearProperties() {
                if (propertiesBuilder_ == null) {
                    properties_ = PeerPropertiesProtocol.PeerProperties.getDefaultInstance();
                    onChanged();
                } else {
                    propertiesBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000020);
                return this;
            }

            /**
             * <code>optional .PeerProperties properties = 6;</code>
             */
            public PeerPropertiesProtocol.PeerProperties.Builder getPropertiesBuilder() {
                // Sets bit 0x20 first, so asking for the builder is enough to make properties
                // appear in the built message.
                bitField0_ |= 0x00000020;
                onChanged();
                return getPropertiesFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .PeerProperties properties = 6;</code>
             */
            public PeerPropertiesProtocol.PeerPropertiesOrBuilder getPropertiesOrBuilder() {
                if (propertiesBuilder_ != null) {
                    return propertiesBuilder_.getMessageOrBuilder();
                } else {
                    return properties_;
                }
            }

            /**
             * <code>optional .PeerProperties properties = 6;</code>
             */
            private SingleFieldBuilder<PeerPropertiesProtocol.PeerProperties, PeerPropertiesProtocol.PeerProperties.Builder, PeerPropertiesProtocol.PeerPropertiesOrBuilder> getPropertiesFieldBuilder() {
                if (propertiesBuilder_ == null) {
                    propertiesBuilder_ = new SingleFieldBuilder<>(
                            properties_, getParentForChildren(), isClean());
                    properties_ = null;
                }
                return propertiesBuilder_;
            }

            /**
             * handshake pair with presence bit 0x40; handshake is one of the sub-messages that
             * both isInitialized methods check when its bit is set.
             */
            private PeerHandshakeProtocol.PeerHandshake handshake_ = PeerHandshakeProtocol.PeerHandshake.getDefaultInstance();
            private SingleFieldBuilder<PeerHandshakeProtocol.PeerHandshake, PeerHandshakeProtocol.PeerHandshake.Builder, PeerHandshakeProtocol.PeerHandshakeOrBuilder> handshakeBuilder_;

            /**
             * <code>optional .PeerHandshake handshake = 7;</code>
             */
            public boolean hasHandshake() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            /**
             * <code>optional .PeerHandshake handshake = 7;</code>
             */
            public PeerHandshakeProtocol.PeerHandshake getHandshake() {
                if (handshakeBuilder_ == null) {
                    return handshake_;
                } else {
                    return handshakeBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .PeerHandshake handshake = 7;</code>
             */
            public Builder setHandshake(PeerHandshakeProtocol.PeerHandshake value) {
                if (handshakeBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    handshake_ = value;
                    onChanged();
                } else {
                    handshakeBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000040;
                return this;
            }

            /**
             * <code>optional .PeerHandshake handshake = 7;</code>
             */
            public Builder setHandshake(PeerHandshakeProtocol.PeerHandshake.Builder builderForValue) {
                // Builds builderForValue right away; an uninitialized handshake stored this way is
                // only caught later, when build runs isInitialized.
                if (handshakeBuilder_ == null) {
                    handshake_ = builderForValue.build();
                    onChanged();
                } else {
                    handshakeBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000040;
                return this;
            }

            /**
             * <code>optional .PeerHandshake handshake = 7;</code>
             */
            public Builder mergeHandshake(PeerHandshakeProtocol.PeerHandshake value) {
                // Merges into a present, non-default handshake; otherwise the argument replaces it
                // and bit 0x40 is set either way.
                if (handshakeBuilder_ == null) {
                    if (((bitField0_ & 0x00000040) == 0x00000040)
                            && handshake_ != PeerHandshakeProtocol.PeerHandshake.getDefaultInstance()) {
                        handshake_ = PeerHandshakeProtocol.PeerHandshake
                                .newBuilder(handshake_).mergeFrom(value).buildPartial();
                    } else {
                        handshake_ = value;
                    }
                    onChanged();
                } else {
                    handshakeBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000040;
                return this;
            }

            /**
             * <code>optional .PeerHandshake handshake = 7;</code>
             */
            public Builder clearHandshake() {
                if (handshakeBuilder_ == null) {
                    handshake_ = PeerHandshakeProtocol.PeerHandshake.getDefaultInstance();
                    onChanged();
                } else {
                    handshakeBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000040);
                return this;
            }

            /**
             * <code>optional .PeerHandshake handshake = 7;</code>
             */
            public PeerHandshakeProtocol.PeerHandshake.Builder getHandshakeBuilder() {
                // Sets bit 0x40 and hands out a nested builder; because handshake is checked by
                // build, an incomplete nested builder left here makes build throw.
                bitField0_ |= 0x00000040;
                onChanged();
                return getHandshakeFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .PeerHandshake handshake = 7;</code>
             */
            public PeerHandshakeProtocol.PeerHandshakeOrBuilder getHandshakeOrBuilder() {
                if (handshakeBuilder_ != null) {
                    return handshakeBuilder_.getMessageOrBuilder();
                } else {
                    return handshake_;
                }
            }

            /**
             * <code>optional .PeerHandshake handshake = 7;</code>
             */
            private SingleFieldBuilder<PeerHandshakeProtocol.PeerHandshake, PeerHandshakeProtocol.PeerHandshake.Builder, PeerHandshakeProtocol.PeerHandshakeOrBuilder> getHandshakeFieldBuilder() {
                if (handshakeBuilder_ == null) {
                    handshakeBuilder_ = new SingleFieldBuilder<>(
                            handshake_, getParentForChildren(), isClean());
                    handshake_ = null;
                }
                return handshakeBuilder_;
            }

            /**
             * shakeReturn pair with presence bit 0x80; it is not part of either isInitialized
             * check.
             */
            private PeerHandshakeProtocol.PeerShakeReturn shakeReturn_ = PeerHandshakeProtocol.PeerShakeReturn.getDefaultInstance();
            private SingleFieldBuilder<PeerHandshakeProtocol.PeerShakeReturn, PeerHandshakeProtocol.PeerShakeReturn.Builder, PeerHandshakeProtocol.PeerShakeReturnOrBuilder> shakeReturnBuilder_;

            /**
             * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
             */
            public boolean hasShakeReturn() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            /**
             * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
             */
            public PeerHandshakeProtocol.PeerShakeReturn getShakeReturn() {
                if (shakeReturnBuilder_ == null) {
                    return shakeReturn_;
                } else {
                    return shakeReturnBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
             */
            public Builder setShakeReturn(PeerHandshakeProtocol.PeerShakeReturn value) {
                if (shakeReturnBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    shakeReturn_ = value;
                    onChanged();
                } else {
                    shakeReturnBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000080;
                return this;
            }

            /**
             * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
             */
            public Builder setShakeReturn(PeerHandshakeProtocol.PeerShakeReturn.Builder builderForValue) {
                if (shakeReturnBuilder_ == null) {
                    shakeReturn_ = builderForValue.build();
                    onChanged();
                } else {
                    shakeReturnBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000080;
                return this;
            }

            /**
             * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
             */
            public Builder mergeShakeReturn(PeerHandshakeProtocol.PeerShakeReturn value) {
                // Merges into a present, non-default shakeReturn through a new PeerShakeReturn
                // builder; otherwise the argument is stored directly.
                if (shakeReturnBuilder_ == null) {
                    if (((bitField0_ & 0x00000080) == 0x00000080)
                            && shakeReturn_ != PeerHandshakeProtocol.PeerShakeReturn.getDefaultInstance()) {
                        shakeReturn_ = PeerHandshakeProtocol.PeerShakeReturn.newBuilder(
                                shakeReturn_).mergeFrom(value).buildPartial();
                    } else {
                        shakeReturn_ = value;
                    }
                    onChanged();
                } else {
                    shakeReturnBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000080;
                return this;
            }

            /**
             * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
             */
            public Builder clearShakeReturn() {
                if (shakeReturnBuilder_ == null) {
                    shakeReturn_ = PeerHandshakeProtocol.PeerShakeReturn.getDefaultInstance();
                    onChanged();
                } else {
                    shakeReturnBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000080);
                return this;
            }

            /**
             * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
             */
            public PeerHandshakeProtocol.PeerShakeReturn.Builder getShakeReturnBuilder() {
                // Marks shakeReturn present through bit 0x80 before returning the nested builder.
                bitField0_ |= 0x00000080;
                onChanged();
                return getShakeReturnFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
             */
            public PeerHandshakeProtocol.PeerShakeReturnOrBuilder getShakeReturnOrBuilder() {
                if (shakeReturnBuilder_ != null) {
                    return shakeReturnBuilder_.getMessageOrBuilder();
                } else {
                    return shakeReturn_;
                }
            }

            /**
             * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
             */
            private SingleFieldBuilder<PeerHandshakeProtocol.PeerShakeReturn, PeerHandshakeProtocol.PeerShakeReturn.Builder, PeerHandshakeProtocol.PeerShakeReturnOrBuilder> getShakeReturnFieldBuilder() {
                if (shakeReturnBuilder_ == null) {
                    shakeReturnBuilder_ = new SingleFieldBuilder<>(
                            shakeReturn_, getParentForChildren(), isClean());
                    shakeReturn_ = null;
                }
                return shakeReturnBuilder_;
            }

            /**
             * bigFile pair with presence bit 0x100; bigFile is checked by both isInitialized
             * methods when present.
             */
            private PeerBigFileProtocol.PeerBigFile bigFile_ = PeerBigFileProtocol.PeerBigFile.getDefaultInstance();
            private SingleFieldBuilder<PeerBigFileProtocol.PeerBigFile, PeerBigFileProtocol.PeerBigFile.Builder, PeerBigFileProtocol.PeerBigFileOrBuilder> bigFileBuilder_;

            /**
             * <code>optional .PeerBigFile bigFile = 9;</code>
             */
            public boolean hasBigFile() {
                return ((bitField0_ & 0x00000100) == 0x00000100);
            }

            /**
             * <code>optional .PeerBigFile bigFile = 9;</code>
             */
            public PeerBigFileProtocol.PeerBigFile getBigFile() {
                if (bigFileBuilder_ == null) {
                    return bigFile_;
                } else {
                    return bigFileBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .PeerBigFile bigFile = 9;</code>
             */
            public Builder setBigFile(PeerBigFileProtocol.PeerBigFile value) {
                if (bigFileBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bigFile_ = value;
                    onChanged();
                } else {
                    bigFileBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000100;
                return this;
            }

            /**
             * <code>optional .PeerBigFile bigFile = 9;</code>
             */
            public Builder setBigFile(PeerBigFileProtocol.PeerBigFile.Builder builderForValue) {
                if (bigFileBuilder_ == null) {
                    bigFile_ = builderForValue.build();
                    onChanged();
                } else {
                    bigFileBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000100;
                return this;
            }

            /**
             * <code>optional .PeerBigFile bigFile = 9;</code>
             */
            public Builder mergeBigFile(PeerBigFileProtocol.PeerBigFile value) {
                // Merges into a present, non-default bigFile; otherwise the argument replaces it,
                // and bit 0x100 is set in both cases.
                if (bigFileBuilder_ == null) {
                    if (((bitField0_ & 0x00000100) == 0x00000100)
                            && bigFile_ != PeerBigFileProtocol.PeerBigFile.getDefaultInstance()) {
                        bigFile_ = PeerBigFileProtocol.PeerBigFile
                                .newBuilder(bigFile_).mergeFrom(value).buildPartial();
                    } else {
                        bigFile_ = value;
                    }
                    onChanged();
                } else {
                    bigFileBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000100;
                return this;
            }

            /**
             * <code>optional .PeerBigFile bigFile = 9;</code>
             */
            public Builder clearBigFile() {
                if (bigFileBuilder_ == null) {
                    bigFile_ = PeerBigFileProtocol.PeerBigFile.getDefaultInstance();
                    onChanged();
                } else {
                    bigFileBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000100);
                return this;
            }

            /**
             * <code>optional .PeerBigFile bigFile = 9;</code>
             */
            public PeerBigFileProtocol.PeerBigFile.Builder getBigFileBuilder() {
                // Sets bit 0x100; since bigFile is checked by build, leaving its nested builder
                // incomplete makes build throw.
                bitField0_ |= 0x00000100;
                onChanged();
                return getBigFileFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .PeerBigFile bigFile = 9;</code>
             */
            public PeerBigFileProtocol.PeerBigFileOrBuilder getBigFileOrBuilder() {
                if (bigFileBuilder_ != null) {
                    return bigFileBuilder_.getMessageOrBuilder();
                } else {
                    return bigFile_;
                }
            }

            /**
             * <code>optional .PeerBigFile bigFile = 9;</code>
             */
            private SingleFieldBuilder<PeerBigFileProtocol.PeerBigFile, PeerBigFileProtocol.PeerBigFile.Builder, PeerBigFileProtocol.PeerBigFileOrBuilder> getBigFileFieldBuilder() {
                if (bigFileBuilder_ == null) {
                    bigFileBuilder_ = new SingleFieldBuilder<>(
                            bigFile_, getParentForChildren(), isClean());
                    bigFile_ = null;
                }
                return bigFileBuilder_;
            }

            /**
             * bigFileAck pair with presence bit 0x200, the highest bit in bitField0_; it is not
             * part of either isInitialized check.
             */
            private PeerBigFileProtocol.PeerBigFileAck bigFileAck_ = PeerBigFileProtocol.PeerBigFileAck.getDefaultInstance();
            private SingleFieldBuilder<PeerBigFileProtocol.PeerBigFileAck, PeerBigFileProtocol.PeerBigFileAck.Builder, PeerBigFileProtocol.PeerBigFileAckOrBuilder> bigFileAckBuilder_;

            /**
             * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
             */
            public boolean hasBigFileAck() {
                return ((bitField0_ & 0x00000200) == 0x00000200);
            }

            /**
             * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
             */
            public PeerBigFileProtocol.PeerBigFileAck getBigFileAck() {
                if (bigFileAckBuilder_ == null) {
                    return bigFileAck_;
                } else {
                    return bigFileAckBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
             */
            public Builder setBigFileAck(PeerBigFileProtocol.PeerBigFileAck value) {
                if (bigFileAckBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bigFileAck_ = value;
                    onChanged();
                } else {
                    bigFileAckBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000200;
                return this;
            }

            /**
             * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
             */
            public Builder setBigFileAck(PeerBigFileProtocol.PeerBigFileAck.Builder builderForValue) {
                if (bigFileAckBuilder_ == null) {
                    bigFileAck_ = builderForValue.build();
                    onChanged();
                } else {
                    bigFileAckBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000200;
                return this;
            }

            /**
             * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
             */
            public Builder mergeBigFileAck(PeerBigFileProtocol.PeerBigFileAck value) {
                // Merges into a present, non-default bigFileAck via a new PeerBigFileAck builder;
                // otherwise the argument becomes the value.
                if (bigFileAckBuilder_ == null) {
                    if (((bitField0_ & 0x00000200) == 0x00000200)
                            && bigFileAck_ != PeerBigFileProtocol.PeerBigFileAck
                                    .getDefaultInstance()) {
                        bigFileAck_ = PeerBigFileProtocol.PeerBigFileAck.newBuilder(
                                bigFileAck_).mergeFrom(value).buildPartial();
                    } else {
                        bigFileAck_ = value;
                    }
                    onChanged();
                } else {
                    bigFileAckBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000200;
                return this;
            }

            /**
             * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
             */
            public Builder clearBigFileAck() {
                if (bigFileAckBuilder_ == null) {
                    bigFileAck_ = PeerBigFileProtocol.PeerBigFileAck.getDefaultInstance();
                    onChanged();
                } else {
                    bigFileAckBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000200);
                return this;
            }

            /**
             * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
             */
            public PeerBigFileProtocol.PeerBigFileAck.Builder getBigFileAckBuilder() {
                // Marks bigFileAck present with bit 0x200 before returning the nested builder.
                bitField0_ |= 0x00000200;
                onChanged();
                return getBigFileAckFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
             */
            public PeerBigFileProtocol.PeerBigFileAckOrBuilder getBigFileAckOrBuilder() {
                if (bigFileAckBuilder_ != null) {
                    return bigFileAckBuilder_.getMessageOrBuilder();
                } else {
                    return bigFileAck_;
                }
            }

            /**
             * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
             */
            private SingleFieldBuilder<PeerBigFileProtocol.PeerBigFileAck, PeerBigFileProtocol.PeerBigFileAck.Builder, PeerBigFileProtocol.PeerBigFileAckOrBuilder> getBigFileAckFieldBuilder() {
                if (bigFileAckBuilder_ == null) {
                    bigFileAckBuilder_ = new SingleFieldBuilder<>(
                            bigFileAck_, getParentForChildren(), isClean());
                    bigFileAck_ = null;
                }
                return bigFileAckBuilder_;
            }
        }

        /**
         * Used by buildPartial; only unknown fields are taken from the builder here, while field
         * values and bits are assigned by buildPartial right after construction.
         */
        private PeerMessage(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used for defaultInstance; the flag is ignored and field references stay null until
         * initFields runs.
         */
        private PeerMessage(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Fills defaults first, then reads tags until tag 0 marks end of input or
         * parseUnknownField reports an end-group tag. Each tag is field number << 3 plus wire
         * type. Example: tag 8 is field 1 as a varint, tag 18 is field 2 as length-delimited
         * bytes.
         */
        private PeerMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    // Case order does not matter in a Java switch; the default branch placed first
                    // still handles only tags not listed below.
                    switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Stores unrecognised fields, including a known field number sent with a
                        // different wire type, in the unknown-field builder; a false return means
                        // an end-group tag was read.
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {
                        // A number with no matching constant is kept as varint field 1 among
                        // unknown fields and the bit stays clear. Example: raw 12 leaves
                        // hasMesssageType false, and writeTo later emits it again from
                        // unknownFields.
                        int rawValue = input.readEnum();
                        MessageType value = MessageType.valueOf(rawValue);
                        if (value == null) {
                            unknownFields.mergeVarintField(1, rawValue);
                        } else {
                            bitField0_ |= 0x00000001;
                            messsageType_ = value;
                        }
                        break;
                    }
                    case 18: {
                        // If intent already appeared earlier in the same input, the new occurrence
                        // is merged into the earlier one instead of replacing it, following the
                        // protobuf rule for a singular message field seen more than once.
                        PeerIntentProtocol.PeerIntent.Builder subBuilder = null;
                        if (((bitField0_ & 0x00000002) == 0x00000002)) {
                            subBuilder = intent_.toBuilder();
                        }
                        intent_ = input.readMessage(PeerIntentProtocol.PeerIntent.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(intent_);
                            intent_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000002;
                        break;
                    }
                    case 26: {
                        // Every sub-message case below repeats this merge-on-repeat handling, each
                        // with its own bit and parser.
                        PeerFileProtocol.PeerFile.Builder subBuilder = null;
                        if (((bitField0_ & 0x00000004) == 0x00000004)) {
                            subBuilder = file_.toBuilder();
                        }
                        file_ = input.readMessage(PeerFileProtocol.PeerFile.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(file_);
                            file_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000004;
                        break;
                    }
                    case 34: {
                        PeerPacketProtocol.PeerPacket.Builder subBuilder = null;
                        if (((bitField0_ & 0x00000008) == 0x00000008)) {
                            subBuilder = packet_.toBuilder();
                        }
                        packet_ = input.readMessage(PeerPacketProtocol.PeerPacket.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(packet_);
                            packet_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000008;
                        break;
                    }
                    case 42: {
                        PeerFileProtocol.PeerFileAck.Builder subBuilder = null;
                        if (((bitField0_ & 0x00000010) == 0x00000010)) {
                            subBuilder = fileAck_.toBuilder();
                        }
                        fileAck_ = input.readMessage(PeerFileProtocol.PeerFileAck.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(fileAck_);
                            fileAck_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000010;
                        break;
                    }
                    case 50: {
                        PeerPropertiesProtocol.PeerProperties.Builder subBuilder = null;
                        if (((bitField0_ & 0x00000020) == 0x00000020)) {
                            subBuilder = properties_.toBuilder();
                        }
                        properties_ = input.readMessage(PeerPropertiesProtocol.PeerProperties.PARSER,
                                extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(properties_);
                            properties_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000020;
                        break;
                    }
                    case 58: {
                        PeerHandshakeProtocol.PeerHandshake.Builder subBuilder = null;
                        if (((bitField0_ & 0x00000040) == 0x00000040)) {
                            subBuilder = handshake_.toBuilder();
                        }
                        handshake_ = input.readMessage(PeerHandshakeProtocol.PeerHandshake.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(handshake_);
                            handshake_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000040;
                        break;
                    }
                    case 66: {
                        PeerHandshakeProtocol.PeerShakeReturn.Builder subBuilder = null;
                        if (((bitField0_ & 0x00000080) == 0x00000080)) {
                            subBuilder = shakeReturn_.toBuilder();
                        }
                        shakeReturn_ = input.readMessage(PeerHandshakeProtocol.PeerShakeReturn.PARSER,
                                extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(shakeReturn_);
                            shakeReturn_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000080;
                        break;
                    }
                    case 74: {
                        PeerBigFileProtocol.PeerBigFile.Builder subBuilder = null;
                        if (((bitField0_ & 0x00000100) == 0x00000100)) {
                            subBuilder = bigFile_.toBuilder();
                        }
                        bigFile_ = input.readMessage(PeerBigFileProtocol.PeerBigFile.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(bigFile_);
                            bigFile_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000100;
                        break;
                    }
                    case 82: {
                        PeerBigFileProtocol.PeerBigFileAck.Builder subBuilder = null;
                        if (((bitField0_ & 0x00000200) == 0x00000200)) {
                            subBuilder = bigFileAck_.toBuilder();
                        }
                        bigFileAck_ = input.readMessage(PeerBigFileProtocol.PeerBigFileAck.PARSER,
                                extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(bigFileAck_);
                            bigFileAck_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000200;
                        break;
                    }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message so Builder.mergeFrom can still merge what was
                // read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O errors are turned into InvalidProtocolBufferException carrying the
                // same partial message, so this constructor's callers see one exception type.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so the partial message attached to an exception
                // also carries the unknown fields collected up to that point.
                this.unknownFields = unknownFields.build();
                // Library hook called after parsing to make any parsed extension storage
                // immutable.
                makeExtensionsImmutable();
            }
        }

        /**
         * The shared default instance; mergeFrom(PeerMessage) compares against this exact object.
         */
        public static PeerMessage getDefaultInstance() {
            return defaultInstance;
        }

        public PeerMessage getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Set once in a constructor and returned as is.
         */
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PeerMessageProtocol.internal_static_PeerMessage_descriptor;
        }

        /**
         * Same lazily bound accessor table that the Builder returns.
         */
        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return PeerMessageProtocol.internal_static_PeerMessage_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(PeerMessage.class, Builder.class);
        }

        static {
            // Static initializers run in textual order, so defaultInstance already exists here and
            // this call fills its fields with defaults; before it runs, that instance's getters
            // return null.
            defaultInstance.initFields();
        }
    }

    /**
     * Read-only view implemented by both PeerMessage and its Builder, so code that only reads
     * fields can accept either.
     */
    public interface PeerMessageOrBuilder extends MessageOrBuilder {

        /**
         * <code>optional .PeerMessage.MessageType messsageType = 1;</code>
         */
        boolean hasMesssageType();

        /**
         * <code>optional .PeerMessage.MessageType messsageType = 1;</code>
         */
        PeerMessage.MessageType getMesssageType();

        /**
         * <code>optional .PeerIntent intent = 2;</code>
         */
        boolean hasIntent();

        /**
         * <code>optional .PeerIntent intent = 2;</code>
         */
        PeerIntentProtocol.PeerIntent getIntent();

        /**
         * <code>optional .PeerIntent intent = 2;</code>
         */
        PeerIntentProtocol.PeerIntentOrBuilder getIntentOrBuilder();

        /**
         * <code>optional .PeerFile file = 3;</code>
         */
        boolean hasFile();

        /**
         * <code>optional .PeerFile file = 3;</code>
         */
        PeerFileProtocol.PeerFile getFile();

        /**
         * <code>optional .PeerFile file = 3;</code>
         */
        PeerFileProtocol.PeerFileOrBuilder getFileOrBuilder();

        /**
         * <code>optional .PeerPacket packet = 4;</code>
         */
        boolean hasPacket();

        /**
         * <code>optional .PeerPacket packet = 4;</code>
         */
        PeerPacketProtocol.PeerPacket getPacket();

        /**
         * <code>optional .PeerPacket packet = 4;</code>
         */
        PeerPacketProtocol.PeerPacketOrBuilder getPacketOrBuilder();

        /**
         * <code>optional .PeerFileAck fileAck = 5;</code>
         */
        boolean hasFileAck();

        /**
         * <code>optional .PeerFileAck fileAck = 5;</code>
         */
        PeerFileProtocol.PeerFileAck getFileAck();

        /**
         * <code>optional .PeerFileAck fileAck = 5;</code>
         */
        PeerFileProtocol.PeerFileAckOrBuilder getFileAckOrBuilder();

        /**
         * <code>optional .PeerProperties properties = 6;</code>
         */
        boolean hasProperties();

        /**
         * <code>optional .PeerProperties properties = 6;</code>
         */
        PeerPropertiesProtocol.PeerProperties getProperties();

        /**
         * <code>optional .PeerProperties properties = 6;</code>
         */
        PeerPropertiesProtocol.PeerPropertiesOrBuilder getPropertiesOrBuilder();

        /**
         * <code>optional .PeerHandshake handshake = 7;</code>
         */
        boolean hasHandshake();

        /**
         * <code>optional .PeerHandshake handshake = 7;</code>
         */
        PeerHandshakeProtocol.PeerHandshake getHandshake();

        /**
         * <code>optional .PeerHandshake handshake = 7;</code>
         */
        PeerHandshakeProtocol.PeerHandshakeOrBuilder getHandshakeOrBuilder();

        /**
         * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
         */
        boolean hasShakeReturn();

        /**
         * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
         */
        PeerHandshakeProtocol.PeerShakeReturn getShakeReturn();

        /**
         * <code>optional .PeerShakeReturn shakeReturn = 8;</code>
         */
        PeerHandshakeProtocol.PeerShakeReturnOrBuilder getShakeReturnOrBuilder();

        /**
         * <code>optional .PeerBigFile bigFile = 9;</code>
         */
        boolean hasBigFile();

        /**
         * <code>optional .PeerBigFile bigFile = 9;</code>
         */
        PeerBigFileProtocol.PeerBigFile getBigFile();

        /**
         * <code>optional .PeerBigFile bigFile = 9;</code>
         */
        PeerBigFileProtocol.PeerBigFileOrBuilder getBigFileOrBuilder();

        /**
         * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
         */
        boolean hasBigFileAck();

        /**
         * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
         */
        PeerBigFileProtocol.PeerBigFileAck getBigFileAck();

        /**
         * <code>optional .PeerBigFileAck bigFileAck = 10;</code>
         */
        PeerBigFileProtocol.PeerBigFileAckOrBuilder getBigFileAckOrBuilder();

    }
}
