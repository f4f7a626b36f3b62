package com.lge.p2p.msg.mms.pdu;

import java.io.UnsupportedEncodingException;

/**
 * Character-set names and their MIBEnum numbers; hands on to the platform's MMS library.
 */
public class CharacterSets {
    /**
     * Each direction declares UnsupportedEncodingException for a name or number that the platform
     * table has no entry for.
     */
    public static int getMibEnumValue(String mimeName) throws UnsupportedEncodingException {
        return com.google.android.mms.pdu.CharacterSets.getMibEnumValue(mimeName);
    }

    public static String getMimeName(int mibEnumValue) throws UnsupportedEncodingException {
        return com.google.android.mms.pdu.CharacterSets.getMimeName(mibEnumValue);
    }
}
