package com.lge.p2pclients.qmemo;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Started service that runs each start request on one background thread. An update action there
 * inserts a received image file into the media store.
 */
public class P2pQmemoService extends Service {
    private static final String TAG = "P2pQmemoService";
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private static final String ACTION_QMEMO_UPDATE_DB = "com.lge.p2pclients.qmemo.UPDATE_MEDIA_DATABASE";

    
    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            // The start id is carried along but never used to stop the service, so it stays
            // started until stopped externally.
            int serviceId = msg.arg1;
            Intent intent = (Intent) msg.obj;
            Log.v(TAG, "handleMessage serviceId: " + serviceId +" intent: " + intent);
            
            // A null intent can arrive on redelivery. It is dropped without work.
            if (intent == null) {
                return;
            }
            
            Log.e(P2pQmemoReceiver.class.getSimpleName(), "intentL:" + intent.toString());
            
            String action = intent.getAction();
            // The action match ignores case, unlike the receiver's exact equals checks.
            if (ACTION_QMEMO_UPDATE_DB.equalsIgnoreCase(action)) {
                String dataString = intent.getDataString();
                // Without a data string there is no path to scan, so the request is skipped.
                if (dataString != null) {
                    scanMedia(dataString);
                } 
            }
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("P2pQmemoService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        mServiceLooper.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent.toString() runs on the calling thread before any null check. A null intent throws
        // here and never reaches the handler's null guard.
        Log.v(TAG, "handleMessage serviceId: " + flags +" intent: " + intent.toString());
        
        // For each start request, hand the intent and start ID to the worker thread
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        
        // If we get killed, after returning from here, don't restart
        return START_NOT_STICKY;
    }
    
    /**
     * The argument is used directly as a file path, not parsed as a URI. Returns null when the
     * name has no extension. For example, "memo" yields null, while "memo.png" gets the title
     * "memo".
     */
    public Uri scanMedia(String fileUri) {
        File sourceFile = new File(fileUri);
        Uri ret = null;
        ContentResolver mResolver = getApplicationContext().getContentResolver();
        
        if (sourceFile != null) {
            //get file name
            String FileName = sourceFile.getName();
    
            //find the extension separator
            int pointIndex = FileName.lastIndexOf(".");
            // lastIndexOf picks the final dot. "a.b.png" becomes the title "a.b".
            if (pointIndex < 0)  {       
                return null;
            }
                  
            ContentValues newValues = new ContentValues();
            //title
            newValues.put(MediaStore.Images.ImageColumns.TITLE,
                    FileName.substring(0, pointIndex));
            //DISPLAY_NAME
            newValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    sourceFile.getName());
            //DATA
            newValues.put(MediaStore.Images.ImageColumns.DATA, sourceFile.getPath());
            //DATA_MODIFIED
            newValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    System.currentTimeMillis() / 1000L);
            //SIZE
            newValues.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
            //MIME_TYPE
            newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            //BUCKET_DISPLAY_NAME
            newValues.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    sourceFile.getParentFile().getName().toLowerCase());
            //absolute path
            newValues.put(MediaStore.Images.Media.DATA, fileUri);
            
            ret = mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
        }
    
        return ret;
    }
}
