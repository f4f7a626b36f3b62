/*
 * Wraps a received protobuf handshake so callers can read its app-info key/value pairs, Bluetooth
 * MAC address and initial-setup flag without handling generated types. The nested return class
 * turns a peer's handshake reply into a local ReturnValue. LocalMessage builds both through the
 * static factories when a handshake or handshake-return message arrives.
 */
package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerHandshakeProtocol;

public class LocalHandshake {
    private final PeerHandshakeProtocol.PeerHandshake peerHandshake;

    public LocalHandshake(PeerHandshakeProtocol.PeerHandshake peerHandshake) {
        this.peerHandshake = peerHandshake;
    }

    static LocalHandshake fromPeerHandshake(PeerHandshakeProtocol.PeerHandshake peerHandshake) {
        return new LocalHandshake(peerHandshake);
    }

    /**
     * Scans the info entries in wire order and stops at the first key match, so a later duplicate
     * key is ignored. A missing key, or a null key (equals(null) is false), yields the empty
     * string rather than null, so callers cannot tell a missing key from an empty value.
     */
    public String getInfo(String key) {
        String result = "";
        for (PeerHandshakeProtocol.PeerHandshake.AppInfo info : peerHandshake.getInfoList()) {
            if (info.getKey().equals(key)) {
                result = info.getValue();
                break;
            }
        }
        return result;
    }

    public boolean hasBluetoothMacAddress() {
        return peerHandshake.hasBluetoothMacAddress();
    }

    public String getBluetoothMacAddress() {
        return peerHandshake.getBluetoothMacAddress();
    }

    public boolean hasInInitialSetup() {
        return peerHandshake.hasInInitialSetup();
    }

    public boolean getInInitialSetup() {
        return peerHandshake.getInInitialSetup();
    }

    public static class LocalShakeReturn {
        /**
         * Set only by the constructor and read through getReturnValue.
         */
        ReturnValue returnValue;

        LocalShakeReturn(ReturnValue returnValue) {
            this.returnValue = returnValue;
        }

        public ReturnValue getReturnValue() {
            return returnValue;
        }

        /**
         * A reply with no suggestion counts as UNKNOWN_FAILURE, never as OK.
         */
        static LocalShakeReturn fromPeerShakeReturn(PeerHandshakeProtocol.PeerShakeReturn peerShakeReturn) {
            return peerShakeReturn.hasSuggestion() ?
                    new LocalShakeReturn(fromSuggestion(peerShakeReturn.getSuggestion())) :
                    new LocalShakeReturn(ReturnValue.UNKNOWN_FAILURE);
        }

        /**
         * Each known suggestion maps to the ReturnValue of the same name, and any other constant
         * falls to UNKNOWN_FAILURE. A suggestion added to the protocol without a case here
         * therefore reads as a failure.
         */
        static ReturnValue fromSuggestion(PeerHandshakeProtocol.PeerShakeReturn.Suggestion s) {
            ReturnValue result;
            switch (s) {
                case OK:
                    result = ReturnValue.OK;
                    break;
                case UPGRADE:
                    result = ReturnValue.UPGRADE;
                    break;
                case FIND_OTHER_FRIEND:
                    result = ReturnValue.FIND_OTHER_FRIEND;
                    break;
                case FIND_OTHER_BRAND:
                    result = ReturnValue.FIND_OTHER_BRAND;
                    break;
                default:
                    result = ReturnValue.UNKNOWN_FAILURE;
            }

            return result;
        }

        @Override
        public String toString() {
            return "LocalShakeReturn{" +
                    "returnValue=" + returnValue +
                    '}';
        }
    }
}
