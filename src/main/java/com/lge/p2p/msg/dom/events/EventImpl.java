package com.lge.p2p.msg.dom.events;

/**
 * A SMIL playback event ("SmilMediaStart", "SmilMediaSeek", ...); a seek carries its position.
 */
public class EventImpl extends org.apache.xerces.dom.events.EventImpl {
    /**
     * Read by getSeekTo; 0 until assigned.
     */
    private int mSeekTo;

    public int getSeekTo() {
        return mSeekTo;
    }
}
