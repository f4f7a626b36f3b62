package com.lge.p2p.msg.data;

/**
 * A message's sender: the number and the name shown for it.
 */
public class Contact {
    private final String mNumber;
    private final String mName;

    /**
     * Both values are kept as given, null included. The object never changes.
     */
    public Contact(String number, String name) {
        mNumber = number;
        mName = name;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }
}
