package com.lge.p2p.msg.pdu;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Parser to parse PDU(Kikat message)
 */

public class LgePduParser {
    /**
     * The next are WAP values defined in WSP specification.
     */
    protected static final int END_STRING_FLAG = 0x00;
    protected static final int LENGTH_QUOTE = 0x1F;
    protected static final int TEXT_MIN = 0x20;
    protected static final int TEXT_MAX = 0x7F;
    protected static final int SHORT_INTEGER_MAX = 0x7F;
    protected static final int SHORT_LENGTH_MAX = 0x1E;
    protected static final int LONG_INTEGER_LENGTH_MAX = 8;
    protected static final int QUOTED_STRING_FLAG = 0x22;
    protected static final int QUOTE = 0x7F;

    /**
     * To indicate the value type
     */
    protected static final int TYPE_QUOTED_STRING = 1;
    protected static final int TYPE_TOKEN_STRING = 2;
    protected static final int TYPE_TEXT_STRING = 0;

    protected static final int THE_FIRST_PART = 0;
    protected static final int THE_LAST_PART = 1;

    private static final String LOG_TAG = "PduParser";
    protected static final boolean DEBUG = true;
    protected static final boolean LOCAL_LOGV = false;

    /**
     * Specified value for Content-Type in HTTP Request Header for PDUs
     */
    protected static byte[] sTypeParam = null;
    /**
     * Specified value for Start Part in HTTP Request Header for PDUs
     */
    protected static byte[] sStartParam = null;
    /**
     * Mandatory fields for Notification type PDUs
     */
    public static String[] sNotificationStr = {"F:", "U:", "M:", "L:", "S:"};

    protected ByteArrayInputStream mPduDataStream = null;
    protected LgePduHeaders mHeaders = null;
    public byte [] mOrigData = null;

    /**
     * Constructor.
     *
     * @param pduDataStream pdu data to be parsed
     */
    public LgePduParser(byte[] pduDataStream) {
        // The stream and mOrigData share the caller's array, so changes to that array show in
        // both.
        mPduDataStream = new ByteArrayInputStream(pduDataStream);
        mOrigData = pduDataStream;
    }

    public LgeGenericPdu parse()
    {
        return parse(null);
    }

    /**
     * Parse the pdu.
     *
     * @return always null
     */
    public LgeGenericPdu parse(Context context) {
        // Parsing is not done here: this returns null for any input.
        return null;
    }

    protected LgePduHeaders parseHeaders(ByteArrayInputStream pduDataStream) {
        return null;
    }

    public static void log(String text) {
    }

    /**
     * Parse a "Text-String" from the pdu data stream.
     *
     * Text-String = [Quote] *TEXT End-of-string
     * Quote = <Octet 127>
     * End-of-string = <Octet 0>
     *
     * @param pduDataStream pdu data to be parsed
     * @param stringType one of TYPE_QUOTED_STRING or TYPE_TEXT_STRING
     * @return output text string
     * TYPE_QUOTED_STRING  Quoted-string = <Octet 34> *TEXT End-of-string
     * Token-text =  Token End-of-string
     *
     */
    protected static byte[] parseWapString(ByteArrayInputStream pduDataStream,
                                           int stringType) {
        // Java assertions are disabled by default on Android, so these checks normally do nothing
        // at run time.
        assert(null != pduDataStream);
        // Test the 1st byte
        pduDataStream.mark(1);
        int temp = pduDataStream.read();
        assert(-1 != temp);

        // Only a quote byte that matches the requested type is skipped. mark(1) moves the mark
        // past it, and any other first byte is pushed back with reset.
        if (TYPE_QUOTED_STRING == stringType && QUOTED_STRING_FLAG == temp) {
            // Quoted-string, skip the first byte
            pduDataStream.mark(1);
        } else if (stringType == TYPE_TEXT_STRING && QUOTE == temp) {
            // Quote character, skip the first byte
            pduDataStream.mark(1);
        } else {
            // Back to the previous position.
            pduDataStream.reset();
        }

        return getWapString(pduDataStream, stringType);
    }

    /**
     * Check the range of Token-text
     *
     * @param ch byte to be checked
     * @return true if ch is Token-text, otherwise return false
     */
    protected static boolean isTokenCharacter(int ch) {
        // A token byte is printable ASCII (33 to 126) other than the separator characters listed
        // below.
        if ((ch < 33) || (ch > 126)) return false;

        switch (ch) {
            case '(':
            case ')':
            case '<':
            case '>':
            case '@':
            case ',':
            case ';':
            case ':':
            case '\\':
            case '\"':
            case '/':
            case '[':
            case ']':
            case '?':
            case '=':
            case '{':
            case '}':
                return false;
            default:
                return true;
        }
    }

    /**
     * Check the range of Text
     *
     * @param ch byte to be checked
     * @return true if ch is Text, otherwise return false
     */
    protected static boolean isText(int ch) {
        // Text covers printable ASCII and all high bytes 128 to 255, plus tab, line feed and
        // carriage return.
        if (((ch >= 32) && (ch <= 126)) || ((ch >= 128) && (ch <= 255))) {
            return true;
        }

        switch (ch) {
            case '\t':
            case '\n' :
            case '\r' :
                return true;
            default:
                return false;
        }
    }

    /**
     * Extract a Wap String from the pdu data stream.
     *
     * @param pduDataStream pdu data to be parsed
     * @param stringType one of TYPE_QUOTED_STRING , TYPE_TOKEN_STRING
     * or TYPE_TEXT_STRING
     * @return output text string
     */
    protected static byte[] getWapString(ByteArrayInputStream pduDataStream,
                                         int stringType) {
        assert(null != pduDataStream);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int temp = pduDataStream.read();
        assert(-1 != temp);
        // Reads up to a NUL or the end of the stream, and drops bytes that do not fit the type
        // instead of stopping. A string with no valid bytes returns null, not an empty array.
        while(-1 != temp && '\0' != temp) {
            // check each of the byte
            if (stringType == TYPE_TOKEN_STRING) {
                if (isTokenCharacter(temp)) {
                    out.write(temp);
                }
            } else {
                if (isText(temp)) {
                    out.write(temp);
                }
            }

            temp = pduDataStream.read();
            assert(-1 != temp);
        }

        if (out.size() > 0) {
            return out.toByteArray();
        }

        return null;
    }

    /**
     * Parse Short-integer from the pdu date steam.
     *
     * Short-integer = OCTET
     * Integers in range 0-127 shall be encoded as a one octet value
     * with the most significant bit set to one (1xxx xxxx) and with
     * the value in the remaining least significant bits.
     * @param pduDataStream pdu data to be parsed
     * @return the short integer
     */
    protected static int parseShortInteger(ByteArrayInputStream pduDataStream) {
        assert(null != pduDataStream);
        int temp = pduDataStream.read();
        assert(-1 != temp);
        // The high bit is the short-integer marker and is cleared here. Example: 0x81 gives 1. The
        // end of the stream (-1) gives 127 when assertions are off.
        return temp & 0x7F;
    }

}
