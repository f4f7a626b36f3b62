/*
 * Carries a received MMS between paired devices. On the sending side the body is cut into chunks
 * of at most 512,000 bytes, and each chunk is broadcast to the peer as its own intent with its
 * index, the chunk count and a concatenation flag. On the receiving side a single-chunk message is
 * parsed and posted as an MMS notification at once. Chunks of a multi-part message are held in a
 * class-wide map until every index has arrived, then joined in index order and posted. The header
 * array order (address, name, date, MMS id) must match on both ends.
 */
package com.lge.p2p.msg.Connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lge.p2p.msg.R;
import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.util.MessagingNotification;
import com.lge.qpair.api.r2.IPeerIntent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class P2PUnitReceiveMms extends P2PUnit {
   /**
    * Chunks of the multi-part message being collected, keyed by index. It is static so that it
    * survives between the separate doSomething calls that each deliver one chunk, whichever
    * instance handles them.
    */
   private static Map<Integer, byte[]> sBodys = new HashMap<Integer, byte[]>();
   /**
    * Chunk count announced for the set now held in sBodys; a part that announces a different total
    * resets the collection.
    */
   private static int sTotalNumOfBodys = 0;
   /**
    * Largest chunk size in bytes used by splitBody: 512 * 1000 = 512,000.
    */
   private final static int TRANS_SIZE = (512 * 1000);

   /**
    * Fixes the peer intent action and the extra key of the header array, which doSend and doParse
    * both rely on.
    */
   public P2PUnitReceiveMms(Context context) {
      super(context);

      mCategory = "P2T";
      mIntentName = "com.lge.p2p.msg.receive.mms";
      mArrayName = "MMSReceiveArray";
   }

   /**
    * Builds a unit straight from an incoming peer intent by parsing it at once.
    */
   public P2PUnitReceiveMms(Context context, Intent intent, int permission) {
      this(context);

      doParse(intent, permission);
   }

   /**
    * Reads the header array by position (0 address, 1 name, 2 date, 3 MMS id) and the body from
    * the MMS_body extra, so the order must match the array built in doSend. The intent must carry
    * that array with at least four entries; false is returned only for a null intent.
    */
   @Override
   boolean doParse(Intent intent, int permission) {
      Log.i(mTag, "doParse !");
      boolean ret = false;

      if (intent == null) {
         Log.e(mTag, "doParse - intent is null!!!");
      } else {
         Log.i(mTag, "doParse intent = " + intent);

         Bundle bundl = intent.getExtras();
         Object object = bundl.get(mArrayName);

         mAddress = String.valueOf(((Object[]) object)[0]);
         mName = String.valueOf(((Object[]) object)[1]);
         mDate = String.valueOf(((Object[]) object)[2]);

         mMmsId = String.valueOf(((Object[]) object)[3]);

         mMmsBody = intent.getByteArrayExtra("MMS_body");
         // Placeholder addresses replace the display name with a localized label.
         // Builder.setAddress turns a blank sender into "Unknown", which lands in the last case.
         if ("Emergency".equals(mAddress)) {
            mName = mContext.getResources().getString(R.string.p2pmsg_broadcast_msg);
         }
         if ("Message".equals(mAddress)) {
            mName = mContext.getResources().getString(R.string.p2pmsg_msg_title);
         }
         if ("Unknown".equals(mAddress)) {
            mName = mContext.getResources().getString(R.string.p2pmsg_nonumber);
         }
         mCurrentCountryIso = intent.getStringExtra("countryIso");
         ret = true;
      }
      return ret;
   }

   /**
    * Collects the header fields and body on the sending side before doSend. Unset strings stay
    * empty and the body stays null.
    */
   public static class Builder {
      private String mAddress = "";
      private String mName = "";
      private String mDate = "";
      private String mMmsId = "";
      private byte[] mMmsBody = null;
      private final Context mContext;

      public Builder(Context context) {
         this.mContext = context;
      }

      /**
       * Null, empty or whitespace-only addresses such as "  " become "Unknown", so the receiver
       * shows its no-number label instead of a blank sender.
       */
      public Builder setAddress(String address) {
         if (TextUtils.isEmpty(address)) {
            address = "Unknown";
         } else if (address.matches("\\s*")) {
            address = "Unknown";
         }
         this.mAddress = address;
         return this;
      }

      public Builder setName(String name) {
         this.mName = name;
         return this;
      }

      public Builder setMmsId(String MmsId) {
         this.mMmsId = MmsId;
         return this;
      }

      public Builder setDate(String date) {
         this.mDate = date;
         return this;
      }

      public Builder setMMS_body(byte[] MMS_body) {
         this.mMmsBody = MMS_body;
         return this;
      }

      public P2PUnitReceiveMms build() {
         return new P2PUnitReceiveMms(this);
      }
   }

   /**
    * Copies the builder fields over the defaults set by the Context constructor.
    */
   private P2PUnitReceiveMms(Builder builder) {
      this(builder.mContext);

      mAddress = builder.mAddress;
      mName = builder.mName;
      mDate = builder.mDate;
      mMmsId = builder.mMmsId;
      mMmsBody = builder.mMmsBody;
   }

   /**
    * Returns the bytes of testData.PDU in the app's files directory, or null when that file is
    * absent. The buffer is sized from available() and filled by a single read call.
    */
   private byte[] getTestPdu() {
      FileInputStream fis = null;
      byte[] buf = null;

      try {
         /* testData.PDU is read from the app's files directory */
         String testPduFile = mContext.getFilesDir() + File.separator + "testData.PDU";
         File testPdu = new File(testPduFile);

         if(!testPdu.exists()) {
            Log.e("P2PUnitReceiveMms", testPduFile + " is not available");
            return buf;
         }

         fis = new FileInputStream(testPdu);

         buf = new byte[fis.available()];
         fis.read(buf);
      } catch (Exception e) {
         Log.e("DEBUG_MSG", e.toString());
      } finally {
         try {
            if (fis != null) {
               fis.close();
            }
         } catch (IOException ie) {
            ie.printStackTrace();
         }
         return buf;
      }
   }

   /**
    * Cuts the body into consecutive chunks of TRANS_SIZE bytes plus a final remainder, and always
    * returns at least one chunk. Each pass copies the first 512,000 bytes and keeps the rest as
    * the new body: for 1,200,000 bytes the chunks are 512,000, 512,000 and 176,000. A body of
    * exactly 512,000 bytes, or an empty body, gives one chunk, because the loop needs len strictly
    * above TRANS_SIZE.
    */
   public ArrayList<byte[]> splitBody(byte[] body) {
      int i = 0;
      int len = body.length;
      byte[] dummy;

      ArrayList<byte[]> bodys = new ArrayList<byte[]>();
      Log.e(mTag, "body len : " + body.length);

      while (len > 0 && len > TRANS_SIZE ) {
         bodys.add(Arrays.copyOfRange(body, i, TRANS_SIZE));
         dummy = Arrays.copyOfRange(body, TRANS_SIZE, body.length);
         body = dummy;

         len = body.length;
         Log.e(mTag, "after body len : " + len);
      }
      // Whatever is left, at most TRANS_SIZE bytes, becomes the last chunk.
      bodys.add(Arrays.copyOfRange(body, i, len));
      return bodys;
   }

   /**
    * Chooses the path from the is_concat_mms flag that doSend sets. A one-chunk message goes to
    * doSingleMms. Always returns false.
    */
   @Override
   boolean doSomething(Intent intent, int permission) {

      Log.i(mTag, "MMS doSomething !");
      boolean isConcatnatedMms = intent.getBooleanExtra("is_concat_mms", false);
      Log.e(mTag, "is concatnated mms = " + isConcatnatedMms);

      if (isConcatnatedMms) {
         // parts are collected until the last one arrives
         if (makeBodyList(intent, permission)) {
            doConcatMms(intent, permission);
         }
      } else {
         doSingleMms(intent, permission);
      }

      return false;
   }

   /**
    * Parses the intent and posts the MMS notification. mMmsId and mDate must be numeric strings,
    * or Long.valueOf throws NumberFormatException.
    */
   private void doSingleMms(Intent intent, int permission) throws NumberFormatException {

      doParse(intent, permission);

      if (P2PConfig.getSupportPrivateInfoLogging()) {
         Log.i(mTag, "MMS doSomething: address - " + mAddress);
         Log.i(mTag, "MMS doSomething: name - " + mName);
         Log.i(mTag, "MMS doSomething: date - " + mDate);
         Log.i(mTag, "MMS doSomething: MMS_body length - " + mMmsBody.length);
      }

      // When testData.PDU exists, its bytes replace the received body before the notification is
      // built.
      byte[] testPdu = getTestPdu();
      if (testPdu != null) {
         mMmsBody = testPdu;
      }

      MessagingNotification.addMmsNotificationInfo(mContext, Long.valueOf(mMmsId), mAddress, mName,
            Long.valueOf(mDate), mMmsBody, mCurrentCountryIso);
   }

   /**
    * Stores one chunk and reports whether the set is complete, that is, whether the map holds as
    * many distinct indexes as the announced total. An index outside 0 to total - 1, or a chunk
    * without MMS_body, is logged and not stored. A repeated index overwrites the earlier chunk
    * without raising the count. Example: with total 3, indexes 0 and 2 give size 2 and false;
    * index 1 then gives size 3 and true.
    */
   private boolean makeBodyList(Intent intent, int permission) throws NumberFormatException {
      int numOfBodys = intent.getIntExtra("num_of_bodys", 1);
      int totalNumOfBodys = intent.getIntExtra("total_num_of_bodys", 1);

      // A different total is treated as the start of another set, so chunks held under the old
      // total are dropped.
      if (sTotalNumOfBodys != totalNumOfBodys) {
         Log.e(mTag, "makeBodyList - garbage detected: " + sTotalNumOfBodys);
         sBodys.clear();
         sTotalNumOfBodys = totalNumOfBodys;
      }

      if (numOfBodys >= 0 && numOfBodys < totalNumOfBodys) {
         byte[] part = intent.getByteArrayExtra("MMS_body");
         if (part != null) {
            sBodys.put(Integer.valueOf(numOfBodys), part);
         } else {
            Log.e(mTag, "makeBodyList - missing body for part: " + numOfBodys);
         }
      } else {
         Log.e(mTag, "makeBodyList - part index out of range: " + numOfBodys);
      }

      Log.d(mTag, "makeBodyList - numBofBodys: " + numOfBodys);
      Log.d(mTag, "makeBodyList - totalNumOfBodys: " + totalNumOfBodys);

      boolean isLast = false;
      // A total of zero or less never completes, since no index can pass the range check above for
      // it.
      if (totalNumOfBodys > 0 && sBodys.size() == totalNumOfBodys) {
         isLast = true;
      }

      return isLast;
   }

   /**
    * Joins the held chunks in index order 0, 1, 2 and so on into mMmsBody, then empties the map.
    * Reading sBodys.size() indexes covers every chunk, because makeBodyList reports completion
    * only when indexes 0 to total - 1 are all present. sTotalNumOfBodys is left unchanged.
    */
   private void combineBodys() {
      int i = 0;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      while (i < sBodys.size()) {
         try {
            byte[] part = sBodys.get(Integer.valueOf(i));
            if (part != null) {
               bos.write(part);
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
         ++i;
      }
      sBodys.clear();
      mMmsBody = bos.toByteArray();
   }

   /**
    * Rebuilds the header from the last chunk's intent, since doSend puts the same array in every
    * chunk. The body comes from the joined chunks rather than from that intent's MMS_body.
    */
   private void doConcatMms(Intent intent, int permission) throws NumberFormatException {

      if (intent == null) {
         Log.e(mTag, "doConcatMms - intent is null!!!");
      } else {
         Bundle bundl = intent.getExtras();
         Object object = bundl.get(mArrayName);

         mAddress = String.valueOf(((Object[]) object)[0]);
         mName = String.valueOf(((Object[]) object)[1]);
         mDate = String.valueOf(((Object[]) object)[2]);

         mMmsId = String.valueOf(((Object[]) object)[3]);
         mCurrentCountryIso = intent.getStringExtra("countryIso");

         // Must run before the logging and notification below, which read mMmsBody.
         combineBodys();

         if ("Emergency".equals(mAddress)) {
            mName = mContext.getResources().getString(R.string.p2pmsg_broadcast_msg);
         }
         if ("Message".equals(mAddress)) {
            mName = mContext.getResources().getString(R.string.p2pmsg_msg_title);
         }
         if ("Unknown".equals(mAddress)) {
            mName = mContext.getResources().getString(R.string.p2pmsg_nonumber);
         }

         if (P2PConfig.getSupportPrivateInfoLogging()) {
            Log.i(mTag, "MMS doSomething: address - " + mAddress);
            Log.i(mTag, "MMS doSomething: name - " + mName);
            Log.i(mTag, "MMS doSomething: date - " + mDate);
            Log.i(mTag, "MMS doSomething: MMS_body length - " + mMmsBody.length);
         }

         MessagingNotification.addMmsNotificationInfo(mContext, Long.valueOf(mMmsId), mAddress, mName,
               Long.valueOf(mDate), mMmsBody, mCurrentCountryIso);
      }
   }

   @Override
   boolean doSendFail() {
      return false;
   }

   /**
    * Splits the body and broadcasts one peer intent per chunk. Each intent repeats the header
    * array and country code and adds the chunk's index and the chunk count. Returns false without
    * sending when mPeerservice is null, and true only when every chunk was handed over without an
    * exception. An exception stops the loop, leaving the earlier chunks already sent.
    */
   @Override
   boolean doSend() {
      boolean ret = false;
      ArrayList<byte[]> mmsBodys = null;
      int len = 0;

      Log.i(mTag, "doSend !");

      if (mPeerservice == null) {
         return ret;
      }

      // mMmsBody must be non-null here, because splitBody reads its length.
      mmsBodys = splitBody(mMmsBody);   // multiple mms body
      try {
         len = mmsBodys.size();
         for (int i = 0; i < len; i++) { // concatnate mms loop
            IPeerIntent peerIntent = mPeerservice.newPeerIntent();
            peerIntent.setAction(mIntentName);
            String[] array = { mAddress, mName, mDate, mMmsId };
            peerIntent.putStringArrayExtra(mArrayName, array);
            peerIntent.putStringExtra("countryIso", P2PConfig.getCurrentCountryIso(mContext));
            peerIntent.putIntExtra("num_of_bodys", i);
            peerIntent.putIntExtra("total_num_of_bodys", len);
            // Only a multi-chunk send is flagged, so a one-chunk message reaches doSingleMms and
            // reads its body directly.
            peerIntent.putBooleanExtra("is_concat_mms", (len > 1));

            byte[] body = mmsBodys.get(i);
            peerIntent.putByteArrayExtra("MMS_body", body);

            Log.e(mTag, "### send splited bodys index : " + i);
            mPeerservice.sendBroadcastOnPeer(peerIntent,null,null);
         }
         ret = true;
      } catch (RemoteException e) {
         Log.e(mTag, e.toString());
      } catch (Exception e) {
         Log.e(mTag, e.toString());
      }
      return ret;
   }
}
