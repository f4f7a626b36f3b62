/*
 * Keeps the peer's copies of this device's properties current by exchanging events on EventBus. A
 * change in a local file sends just that key, while P2P turning on or a new connection sends every
 * entry of both local files. Properties received from the peer are written into peer_-prefixed
 * files, after which a Received event is posted. The handlers run only between bear and die, which
 * register and unregister this object.
 */
package com.lge.p2p.properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.flow.FlowEvent;
import com.lge.protocols.protobuffer.LocalMessage;
import com.lge.protocols.protobuffer.LocalProperties;
import com.lge.protocols.protobuffer.PeerMessage;
import com.lge.protocols.protobuffer.PeerProperties;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PropertiesSynchronizer {
    private final Context mContext;

    PropertiesSynchronizer(Context context) {
        this.mContext = context;
    }

    public void bear() {
        EventBus.getDefault().register(this);
    }

    public void die() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Peer-file changes come from saveProperties, so skipping them keeps received values from
     * being sent straight back; EventBus runs this handler on a background thread.
     */
    public void onEventBackgroundThread(PropertiesEvent.PropertyChanged propertyChanged) {
        if (propertyChanged.isLocal) {
            // If the key was just removed, no entry matches and an empty PeerProperties is sent.
            PeerProperties peerProperty = loadProperties(propertyChanged.file, propertyChanged.propertiesKey);
            sendProperties(peerProperty);
        }
    }

    public void onEventBackgroundThread(P2pEvent.StateChanged stateChanged) {
        // A change to off sends nothing.
        if (stateChanged.on) {
            PeerProperties peerProperty = loadProperties();
            sendProperties(peerProperty);
        }
    }

    public void onEventBackgroundThread(ConnectionEvent.Connected connected) {
        PeerProperties peerProperty = loadProperties();
        sendProperties(peerProperty);
    }

    /**
     * Each entry keeps its file name, so the receiver can write it into the matching peer_ file.
     */
    PeerProperties loadProperties(String file, String propertiesKey) {
        PeerProperties peerProperty = new PeerProperties();
        SharedPreferences preferences = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
            if (propertiesKey.equals(e.getKey())) {
                addEntryToPeerProperty(peerProperty, file, e);
                break;
            }
        }
        return peerProperty;
    }

    /**
     * Full dump of qpair_pref and client_pref; peer files and the notification file are left out.
     */
    PeerProperties loadProperties() {
        PeerProperties peerProperty = new PeerProperties();
        for (String file : new String[] {Properties.LOCAL_PREFERENCES, Properties.LOCAL_CLIENT_PREFERENCES}) {
            SharedPreferences preferences = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
                addEntryToPeerProperty(peerProperty, file, e);
            }
        }
        return peerProperty;
    }

    /**
     * Only the five scalar SharedPreferences types are copied; a string-set value is skipped.
     */
    private void addEntryToPeerProperty(PeerProperties peerProperty, String file, Map.Entry<String, ?> e) {
        if (e.getValue() instanceof String) {
            peerProperty.addEntry(file, e.getKey(), (String) e.getValue());
        } else if (e.getValue() instanceof Boolean) {
            peerProperty.addEntry(file, e.getKey(), (Boolean) e.getValue());
        } else if (e.getValue() instanceof Integer) {
            peerProperty.addEntry(file, e.getKey(), (Integer) e.getValue());
        } else if (e.getValue() instanceof Float) {
            peerProperty.addEntry(file, e.getKey(), (Float) e.getValue());
        } else if (e.getValue() instanceof Long) {
            peerProperty.addEntry(file, e.getKey(), (Long) e.getValue());
        }
    }

    private void sendProperties(PeerProperties peerProperty) {
        EventBus.getDefault().post(new FlowEvent.Send(PeerMessage.getPropertiesMessage(peerProperty)));
    }

    /**
     * EventBus runs this on the posting thread; Received is posted only after the values are
     * committed, so its subscribers read the new data.
     */
    public void onEvent(LocalMessage.PropertiesParsed localProperties) {
        saveProperties(localProperties.properties);
        EventBus.getDefault().post(new PropertiesEvent.Received());
    }

    private void saveProperties(LocalProperties localProperties) {
        for (String fileKey : localProperties.files()) {
            // A file key of qpair_pref is written to peer_qpair_pref.
            SharedPreferences preferences = mContext.getSharedPreferences(Properties.PEER_PREFIX + fileKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Map<String, Object> fileProperties = localProperties.file(fileKey);
            // Only puts: keys missing from the message stay in the peer file with their old
            // values.
            for (String key : fileProperties.keySet()) {
                if (fileProperties.get(key) instanceof String) {
                    editor.putString(key, (String)fileProperties.get(key));
                } else if (fileProperties.get(key) instanceof Boolean) {
                    editor.putBoolean(key, (Boolean)fileProperties.get(key));
                } else if (fileProperties.get(key) instanceof Integer) {
                    editor.putInt(key, (Integer)fileProperties.get(key));
                } else if (fileProperties.get(key) instanceof Float) {
                    editor.putFloat(key, (Float)fileProperties.get(key));
                } else if (fileProperties.get(key) instanceof Long) {
                    editor.putLong(key, (Long)fileProperties.get(key));
                }
            }
            // One commit per file after all puts; it fires the peer-file listeners, which notify
            // provider observers without resending.
            editor.commit();
        }
    }
}
