/*
 * Defines the QPair on and off events; QPairOffByUser is the only one that carries data.
 */
package com.lge.p2p.events;

public interface PeerServiceEvent {

    public static class QPairOn
    {

    }

    public static class QPairOnByUserAfterSaved
    {

    }

    public static class QPairOnByUser
    {

    }

    public static class QPairOff {

    }

    public static class QPairOffByUser {
        public final boolean doReset;
        public final boolean fromPeer;
        public final boolean finishUi;

        /**
         * Each shorter constructor sets the flags it omits to false. For example, new
         * QPairOffByUser(true) gives doReset true, fromPeer false and finishUi false.
         */
        public QPairOffByUser() {
            this.doReset = false;
            this.fromPeer = false;
            this.finishUi = false;
        }

        public QPairOffByUser(boolean doReset) {
            this.doReset = doReset;
            this.fromPeer = false;
            this.finishUi = false;
        }

        public QPairOffByUser(boolean doReset, boolean fromPeer) {
            this.doReset = doReset;
            this.fromPeer = fromPeer;
            this.finishUi = false;
        }
        public QPairOffByUser(boolean doReset, boolean fromPeer, boolean finishUi) {
            this.doReset = doReset;
            this.fromPeer = fromPeer;
            this.finishUi = finishUi;
        }
    }
}
