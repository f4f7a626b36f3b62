/*
 * Reports a send result to the paired device, which shows a failure notification when it arrives.
 * The sender fills address, name, message id and body through Builder and broadcasts them with
 * doSend. The receiver parses them in doParse, then doSomething posts the notification without
 * passing those fields on. Unlike the receive units, no country code is sent and no placeholder
 * names are substituted.
 */
package com.lge.p2p.msg.Connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.lge.p2p.msg.util.MessagingNotification;
import com.lge.qpair.api.r2.IPeerIntent;

public class P2PUnitSendResult extends P2PUnit {

   public P2PUnitSendResult(Context context) {
      super(context);

      mCategory = "P2T";
      mIntentName = "com.lge.p2p.msg.send.result";
      mArrayName = "SendResultArray";
   }

   public P2PUnitSendResult(Context context, Intent intent, int permission) {
      this(context);

      doParse(intent, permission);
   }

   /**
    * Reads address, name and message id by position, in the order doSend writes them, and the body
    * from its own extra. False is returned only for a null intent.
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
         mMsgId = String.valueOf(((Object[]) object)[2]);
         mBody = intent.getStringExtra("body");

         ret = true;
      }
      return ret;
   }

   public static class Builder {
      private String msgId = "";
      private String mAddress = "";
      private String mName = "";
      private String mBody = "";
      private final Context mContext;

      public Builder(Context context) {
         this.mContext = context;
      }

      public Builder setMsgId(String msgId) {
         this.msgId = msgId;
         return this;
      }

      /**
       * Stores the address as given; blank values are not mapped to "Unknown" here.
       */
      public Builder setAddress(String address) {
         this.mAddress = address;
         return this;
      }

      public Builder setName(String name) {
         this.mName = name;
         return this;
      }

      public Builder setBody(String body) {
         this.mBody = body;
         return this;
      }

      public P2PUnitSendResult build() {
         return new P2PUnitSendResult(this);
      }
   }

   /**
    * Copies the builder fields; the builder's msgId becomes mMsgId.
    */
   private P2PUnitSendResult(Builder builder) {
      this(builder.mContext);
      mMsgId = builder.msgId;
      mAddress = builder.mAddress;
      mName = builder.mName;
      mBody = builder.mBody;
   }

   /**
    * Shows the failure notification whatever the parsed fields hold. Always returns false.
    */
   @Override
   boolean doSomething(Intent intent, int permission) {
      Log.i(mTag, "doSomething !");

      doParse(intent, permission);

      MessagingNotification.notifyFailNotification(mContext);

      return false;
   }

   /**
    * Returns false when mPeerservice is null, and true once the broadcast returns without an
    * exception.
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
         String[] array = { mAddress, mName, mMsgId };
         peerIntent.putStringArrayExtra(mArrayName, array);
         peerIntent.putStringExtra("body", mBody);
         mPeerservice.sendBroadcastOnPeer(peerIntent,null,null);
         ret = true;
      } catch (RemoteException e) {
         Log.e(mTag, e.toString());
      } catch (Exception e) {
         Log.e(mTag, e.toString());
      }
      return ret;
   }

   @Override
   boolean doSendFail() {
      return false;
   }
}
