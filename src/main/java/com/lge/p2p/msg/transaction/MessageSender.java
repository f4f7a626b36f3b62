package com.lge.p2p.msg.transaction;

import com.lge.p2p.msg.mms.MmsException;

public interface MessageSender {
    /**
     * Separator placed between recipient addresses when they are joined into one string.
     */
    public static final String RECIPIENTS_SEPARATOR = ";";

    /**
     * Sends the message.
     *
     * @return True if message sent successfully.
     */
    boolean sendMessage(long token) throws MmsException;
}
