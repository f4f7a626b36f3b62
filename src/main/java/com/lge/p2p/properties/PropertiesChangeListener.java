/*
 * Watches the local and peer qpair and client preference files and turns every key change into an
 * EventBus PropertyChanged event and a ContentResolver notification on the matching provider URI.
 * The local files are flagged so that PropertiesSynchronizer forwards only their changes to the
 * peer. bear must run before die, because die reuses the context stored by bear.
 */
package com.lge.p2p.properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

public class PropertiesChangeListener {
    /**
     * Kept in a field because SharedPreferences holds registered listeners only by weak reference;
     * these strong references keep them alive while registered.
     */
    private OnPropertiesChangeListener[] mListeners;

    public PropertiesChangeListener() {
        mListeners = new OnPropertiesChangeListener[] {
                new OnPropertiesChangeListener(Properties.LOCAL_PREFERENCES, true),
                new OnPropertiesChangeListener(Properties.PEER_PREFERENCES, false),
                new OnPropertiesChangeListener(Properties.LOCAL_CLIENT_PREFERENCES, true),
                new OnPropertiesChangeListener(Properties.PEER_CLIENT_PREFERENCES, false),
        };
    }

    void bear(Context context) {
        for (OnPropertiesChangeListener listener : mListeners) {
            listener.bear(context);
        }
    }

    void die() {
        for (OnPropertiesChangeListener listener : mListeners) {
            listener.die();
        }
    }

    static class OnPropertiesChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private String mFile;
        private boolean mIsLocal;
        private Context mContext;

        OnPropertiesChangeListener(String file, boolean isLocal) {
            mFile = file;
            mIsLocal = isLocal;
        }

        void bear(Context context) {
            mContext = context;
            SharedPreferences preferences = mContext.getSharedPreferences(mFile, Context.MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        void die() {
            SharedPreferences preferences = mContext.getSharedPreferences(mFile, Context.MODE_PRIVATE);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            EventBus.getDefault().post(new PropertiesEvent.PropertyChanged(mFile, mIsLocal, key));
            Logging.d("changed URI: " + PropertiesProvider.UriSegmenter.buildUri(mFile, key, mContext));
            mContext.getContentResolver().notifyChange(PropertiesProvider.UriSegmenter.buildUri(mFile, key, mContext), null);
        }
    }
}
