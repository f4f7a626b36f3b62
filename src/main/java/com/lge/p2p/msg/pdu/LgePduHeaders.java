package com.lge.p2p.msg.pdu;

import com.lge.p2p.msg.mms.InvalidHeaderValueException;
import com.lge.p2p.msg.mms.pdu.EncodedStringValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The header fields of a PDU, keyed by the header's name as it is written ("From:", ...).
 */
public class LgePduHeaders {
    private final HashMap<String, Object> mHeaders = new HashMap<String, Object>();

    /** The octet value of the header, or 0 if it is not set. */
    public int getOctet(String field) {
        // Values are Integer, Long, String, or an EncodedStringValue or a List of them, by header.
        // Each getter casts, so reading a header with the getter of another kind throws
        // ClassCastException.
        Integer value = (Integer) mHeaders.get(field);
        return value == null ? 0 : value;
    }

    public void setOctet(int value, String field) throws InvalidHeaderValueException {
        // Only 0 to 255. A stored 0 reads the same as an unset header.
        if (value < 0 || value > 0xFF) {
            throw new InvalidHeaderValueException("Invalid octet value " + value + " for " + field);
        }
        mHeaders.put(field, value);
    }

    /** The value of a header, the first one for a header that holds several. */
    public EncodedStringValue getEncodedStringValue(String field) {
        Object value = mHeaders.get(field);
        if (value instanceof List) {
            List<?> values = (List<?>) value;
            // An empty list reads as null, the same as unset.
            return values.isEmpty() ? null : (EncodedStringValue) values.get(0);
        }
        return (EncodedStringValue) value;
    }

    public void setEncodedStringValue(EncodedStringValue value, String field) {
        // Replaces any list the header held.
        mHeaders.put(field, value);
    }

    /** Adds a value to a header that holds several (To:, Cc:, ...). */
    @SuppressWarnings("unchecked")
    public void appendEncodedStringValue(EncodedStringValue value, String field) {
        Object values = mHeaders.get(field);
        // A single value set earlier becomes the list's first element, so a set followed by an
        // append keeps both, in order.
        if (!(values instanceof List)) {
            List<EncodedStringValue> list = new ArrayList<EncodedStringValue>();
            if (values != null) {
                list.add((EncodedStringValue) values);
            }
            mHeaders.put(field, list);
            values = list;
        }
        ((List<EncodedStringValue>) values).add(value);
    }

    public String getTextString(String field) {
        return (String) mHeaders.get(field);
    }

    public void setTextString(String value, String field) {
        mHeaders.put(field, value);
    }

    /** Keeps the bytes as they are, one char each. */
    public void setTextString(byte[] value, String field) {
        // ISO-8859-1 maps each byte 0 to 255 to the char of the same code, so nothing is lost.
        // getBytes(ISO_8859_1) gives the bytes back.
        mHeaders.put(field, value == null ? null : new String(value, StandardCharsets.ISO_8859_1));
    }

    /** The value of the header, or -1 if it is not set. */
    public long getLongInteger(String field) {
        Long value = (Long) mHeaders.get(field);
        // A stored -1 reads the same as an unset header.
        return value == null ? -1 : value;
    }

    public void setLongInteger(long value, String field) {
        mHeaders.put(field, value);
    }
}
