/*
 * Relays a received SMS to the paired device and posts it there as a notification. On the sending
 * side Builder collects address, name, date and body, and doSend broadcasts them as one peer
 * intent. On the receiving side doSomething parses that intent with doParse and hands the fields
 * to the notification helper. The header array order (address, name, date) must match between
 * doSend and doParse.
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

public class P2PUnitReceiveSms extends P2PUnit {

   /**
    * Sets the peer intent action and the extra key of the header array used by doSend and doParse.
    */
   public P2PUnitReceiveSms(Context context) {
      super(context);

      mCategory = "P2T";
      mIntentName = "com.lge.p2p.msg.receive.sms";
      mArrayName = "MsgReceiveArray";
   }

   public P2PUnitReceiveSms(Context context, Intent intent, int permission) {
      this(context);

      doParse(intent, permission);
   }

   /**
    * Reads address, name and date by position, the body from its own extra, and the country code.
    * The intent must carry the array with at least three entries; false is returned only for a
    * null intent.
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
         mBody = intent.getStringExtra("body");

         // Placeholder senders get a localized display name; "Unknown" is what Builder.setAddress
         // stores for a blank address.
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

   public static class Builder {
      private String mAddress = "";
      private String mName = "";
      private String mDate = "";
      private String mBody = "";
      private final Context mContext;

      public Builder(Context context) {
         this.mContext = context;
      }

      /**
       * Null, empty or whitespace-only addresses become "Unknown", so the receiver shows its
       * no-number label.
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

      public Builder setDate(String date) {
         this.mDate = date;
         return this;
      }

      public Builder setBody(String body) {
         this.mBody = body;
         return this;
      }

      public P2PUnitReceiveSms build() {
         return new P2PUnitReceiveSms(this);
      }
   }

   private P2PUnitReceiveSms(Builder builder) {
      this(builder.mContext);

      mAddress = builder.mAddress;
      mName = builder.mName;
      mDate = builder.mDate;
      mBody = builder.mBody;
   }

   @Override
   boolean doSomething(Intent intent, int permission) {
      Log.i(mTag, "doSomething !");

      // Logs the value held before parsing; the incoming date is read only by doParse on the next
      // line.
      Log.i(mTag, "[DBGDBG]mDate: " + mDate);
      doParse(intent, permission);
      // The message id is 0 here, and a non-numeric date makes Long.valueOf throw
      // NumberFormatException. The method always returns false.
      MessagingNotification.addSmsNotificationInfo(mContext, 0L, mAddress, mName, mBody,
            Long.valueOf(mDate), mCurrentCountryIso);

      return false;
   }

   @Override
   boolean doSendFail() {
      return false;
   }

   /**
    * Returns false without sending when mPeerservice is null, and true once the broadcast returns
    * without an exception.
    */
   @Override
   boolean doSend() {
      boolean ret = false;

      Log.i(mTag, "doSend !");

      if (mPeerservice == null) {
         return ret;
      }
      try {
         IPeerIntent peerIntent = mPeerservice.newPeerIntent();
         peerIntent.setAction(mIntentName);
         String[] array = { mAddress, mName, mDate };
         peerIntent.putStringArrayExtra(mArrayName, array);
         peerIntent.putStringExtra("body", mBody);
         // The sending device's current country code, which the receiver stores as
         // mCurrentCountryIso.
         peerIntent.putStringExtra("countryIso", P2PConfig.getCurrentCountryIso(mContext));
         mPeerservice.sendBroadcastOnPeer(peerIntent,null,null);
         ret = true;
      } catch (RemoteException e) {
         Log.e(mTag, e.toString());
      } catch (Exception e) {
         Log.e(mTag, e.toString());
      }
      return ret;
   }
}
