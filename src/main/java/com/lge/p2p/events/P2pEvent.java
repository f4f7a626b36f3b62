/*
 * Defines a marker for finished initial setup and a StateChanged event that carries a context and
 * an on flag.
 */
package com.lge.p2p.events;

import android.content.Context;

public interface P2pEvent
{
    public static class InitialSettingComplete {}
    public static class StateChanged
    {
        /**
         * Unlike most event fields in this package these are not final, so a receiver can change
         * them.
         */
        public Context context;
        public boolean on;

        public StateChanged(Context context, boolean on)
        {
            this.context = context;
            this.on = on;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("StateChanged{");
            sb.append("context=").append(context);
            sb.append(", on=").append(on);
            sb.append('}');
            return sb.toString();
        }
    }
}
