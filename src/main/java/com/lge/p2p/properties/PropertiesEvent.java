/*
 * Event payloads on EventBus: PropertyChanged says which file and key changed and whether the file
 * is local, and Received is an empty marker posted once properties from the peer have been stored.
 */
package com.lge.p2p.properties;

public class PropertiesEvent {
    public static class PropertyChanged {
        public final String file;
        public final boolean isLocal;
        public final String propertiesKey;

        public PropertyChanged(String file, boolean isLocal, String propertiesKey) {
            // Nulls become empty strings so subscribers can call equals on these fields without
            // checks, as loadProperties does with the key.
            this.file = file != null ? file : "";
            this.isLocal = isLocal;
            this.propertiesKey = propertiesKey != null ? propertiesKey : "";
        }

        @Override
        public String toString() {
            return "PropertyChanged{" +
                    "file='" + file + '\'' +
                    ", isLocal=" + isLocal +
                    ", propertiesKey='" + propertiesKey + '\'' +
                    '}';
        }
    }

    public static class Received {}
}
