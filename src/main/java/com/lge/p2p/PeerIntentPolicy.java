/*
 * Defines how a policy rewrites peer intents before they are sent and local intents after they
 * arrive, and how it judges whether a local intent resolves.
 */
package com.lge.p2p;

import android.content.Context;

import com.lge.p2p.module.IPolicy;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerIntent;

public interface PeerIntentPolicy extends IPolicy {

	/**
	 * The returned intent replaces the input for the next policy in the chain.
	 */
	PeerIntent processBeforeSending(PeerIntent peerIntent, Context context,
	        String caller);

    LocalIntent processAfterReceiving(Context context, LocalIntent localIntent);

    boolean isSureToBeResolved(LocalIntent pi);

    boolean isSureToBeNotResolved(LocalIntent pi);

}
