/*
 * Mirrors a received protobuf packet as plain public fields plus a private packet type.
 * fromPeerPacket requires the type and copies each optional field only when it is present. Absent
 * strings therefore stay null and absent ints stay 0, which cannot be told apart from a real 0.
 */
package com.lge.protocols.protobuffer;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.protocols.protobuffer.gen.PeerPacketProtocol;

public class LocalPacket {
    public String address;
    public int Id;
    public int ackValue;
    public String version;
    public String wifiDirectStatus;
    public String wifiDirectCommand;
    public int wifiDirectAck;
    public String bluetoothCommand;
    public String deviceName;
    private PeerPacketProtocol.PeerPacket.PacketType type;

    /**
     * ackValue is printed only for ACK packets, the only type where it is shown.
     */
    @Override
    public String toString() {
        return "LocalPacket{" +
                "type=" + type +
                (type == PeerPacketProtocol.PeerPacket.PacketType.ACK ? ", ackValue=" + ackValue : "") +
                '}';
    }

    public PeerPacketProtocol.PeerPacket.PacketType getPacketType() {
        return type;
    }

    /**
     * Five types are mapped one to one. Any other value is logged and leaves type null, so
     * getPacketType can return null even after a successful fromPeerPacket.
     */
    private void setPacketType(PeerPacketProtocol.PeerPacket.PacketType value) {
        switch (value) {
            case WIFIDIRECT_CONNECTION:
                type = PeerPacketProtocol.PeerPacket.PacketType.WIFIDIRECT_CONNECTION;
                break;
            case WIFIDIRECT_ADDRESS:
                type = PeerPacketProtocol.PeerPacket.PacketType.WIFIDIRECT_ADDRESS;
                break;
            case WIFIDIRECT_CONNECTION_INIT:
                type = PeerPacketProtocol.PeerPacket.PacketType.WIFIDIRECT_CONNECTION_INIT;
                break;
            case ACK:
                type = PeerPacketProtocol.PeerPacket.PacketType.ACK;
                break;
            case VERSION:
                type = PeerPacketProtocol.PeerPacket.PacketType.VERSION;
                break;
            default:
                Log.e("LocalPacket", "out of packet type!!!");
        }
    }

    /**
     * Called by LocalMessage both to build PacketParsed and to log received ACKs.
     */
    static LocalPacket fromPeerPacket(PeerPacketProtocol.PeerPacket peerPacket)
            throws InvalidProtocolBufferException {
        LocalPacket localPacket = new LocalPacket();

        // A packet without a type throws InvalidProtocolBufferException, which LocalMessage
        // rethrows unchanged as an IOException.
        if (peerPacket.hasPacketType()) {
            localPacket.setPacketType(peerPacket.getPacketType());
        } else {
            throw new InvalidProtocolBufferException("no peer_intent component type");
        }

        if (peerPacket.hasAddress()) {
            localPacket.address = peerPacket.getAddress();
        }

        // An absent id leaves Id at 0, the same as an explicit id of 0.
        if (peerPacket.hasId()) {
            localPacket.Id = peerPacket.getId();
        }

        if (peerPacket.hasAckValue()) {
            localPacket.ackValue = peerPacket.getAckValue();
        }
        if (peerPacket.hasVersion()) {
            localPacket.version = peerPacket.getVersion();
        }

        if (peerPacket.hasWifiDirectStatus()) {
            localPacket.wifiDirectStatus = peerPacket.getWifiDirectStatus();
        }

        if (peerPacket.hasWifiDirectCommand()) {
            localPacket.wifiDirectCommand = peerPacket.getWifiDirectCommand();
        }

        if (peerPacket.hasWifiDirectAck()) {
            localPacket.wifiDirectAck = peerPacket.getWifiDirectAck();
        }

        if (peerPacket.hasBluetoothCommand()) {
            localPacket.bluetoothCommand = peerPacket.getBluetoothCommand();
        }

        return localPacket;
    }
}
