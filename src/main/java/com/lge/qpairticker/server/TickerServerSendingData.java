/*
 * Holds one ticker request's state on the server. This is the number of replies expected, the
 * reference IDs, the recent-app component, the floating packages, and the share strings received
 * so far, keyed by info ID. saveShareAppData stores each reply and reports when the last expected
 * one arrives. The service then builds the peer intent with getSendingPeerIntentWithShareData, or
 * with getSendingPeerIntentforNoShareData when no app agreed to share. Both set the SERVER_INFORM
 * action, the reference ID, the component and the package list; only the first adds the share
 * strings.
 */
package com.lge.qpairticker.server;

import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lge.qpair.api.r2.IPeerIntent;
import com.lge.qpairticker.Logging;
import com.lge.qpairticker.TickerServerInfoId;

import java.util.ArrayList;
import java.util.HashMap;

public class TickerServerSendingData {

	private int mShareAppCount = 0;

	private ComponentName mAppComponetName = null;
	private ArrayList<String> mQslidePackage = null;
	/**
	 * Keyed by the reply's info ID; a repeated reply with the same ID overwrites its entry and
	 * does not raise the count.
	 */
	private HashMap<String, String> mShareData = new HashMap<String, String>();
	private TickerServerInfoId mInfoId;

	TickerServerSendingData(int AppCount, TickerServerInfoId InfoId, ComponentName appComponetName,
			ArrayList<String> qSlidePackage) {
		mShareAppCount = AppCount;
		mInfoId = InfoId;
		mAppComponetName = appComponetName;
		mQslidePackage = qSlidePackage;
	}

	public int getShareAppCount() {
		return mShareAppCount;
	}

	public TickerServerInfoId getInfoId() {
		return mInfoId;
	}

	/**
	 * Returns null unless the number of stored replies equals the expected count; for example, 1
	 * stored of 2 expected gives null.
	 */
	public IPeerIntent getSendingPeerIntentWithShareData(IPeerIntent peerIntentData) {
		if (peerIntentData == null) {
			Logging.d("peerIntentData is null");
			return null;
		}
		int receivDataCount = mShareData.size();
		if (receivDataCount != mShareAppCount) {
			Logging.d("share data count not matched");
			return null;
		}
		Logging.d("receivDataCount is " + receivDataCount);
		// put share data to intent
		return setPeerIntentShareData(setPeerIntentAppInfo(peerIntentData));
	}

	public IPeerIntent getSendingPeerIntentforNoShareData(IPeerIntent peerIntentData) {
		if (peerIntentData == null) {
			Logging.d("peerIntentData is null");
			return null;
		}
		return setPeerIntentAppInfo(peerIntentData);
	}

	// server application information which is not received from client
	// application. ( whatever server application use it or not )
	private IPeerIntent setPeerIntentAppInfo(IPeerIntent peerIntentData) {
		// A RemoteException while filling is logged, and the partly filled intent is still
		// returned.
		try {
			peerIntentData.setAction("com.lge.p2p.ticker.SERVER_INFORM");
			// The reference ID is sent as a long so the client can match this answer to the
			// request.
			peerIntentData.putLongExtra("extra_string_reference_id", mInfoId.getReferenceID());
			if (mAppComponetName != null) peerIntentData.putStringExtra("extra_string_app_componet_name",
					mAppComponetName.flattenToString());
			if (mQslidePackage != null && mQslidePackage.size() > 0) {
				peerIntentData.putStringArrayListExtra("extra_string_qslide_package_name", mQslidePackage);
			}
			Logging.d(peerIntentData.toString());
		} catch (RemoteException e) {
			Logging.d(e.getStackTrace().toString());
		}
		return peerIntentData;
	}

	// put received share data to intent
	private IPeerIntent setPeerIntentShareData(IPeerIntent peerIntentData) {
		try {
			// Looked up by the per-target reference IDs; missing or empty values add no extra, so
			// the client gets only the slots that replied.
			String appInfo = mShareData.get(mInfoId.referenceID_App);
			String Qslide1Info = mShareData.get(mInfoId.referenceID_Qslide1);
			String Qslide2Info = mShareData.get(mInfoId.referenceID_Qslide2);
			Logging.d("appInfo : " + appInfo + " / Qslide1Info : " + Qslide1Info + " / Qslide2Info : " + Qslide2Info);
			if (!TextUtils.isEmpty(appInfo)) peerIntentData.putStringExtra("extra_string_app_info", appInfo);
			if (!TextUtils.isEmpty(Qslide1Info))
				peerIntentData.putStringExtra("extra_string_slide1_info", Qslide1Info);
			if (!TextUtils.isEmpty(Qslide2Info))
				peerIntentData.putStringExtra("extra_string_slide2_info", Qslide2Info);
		} catch (RemoteException e) {
			Logging.d(e.getStackTrace().toString());
		}
		return peerIntentData;
	}

	/**
	 * Returns true only on the reply that makes the stored count equal the expected count. Example
	 * with 2 expected: the first reply gives size 1 and false, a second reply with a new ID gives
	 * true. A null intent, an empty ID or a non-matching reference ID gives false without storing
	 * anything.
	 */
	public boolean saveShareAppData(Intent infoIntent) {
		Logging.d("TickerServerShareData receive shareData");

		if (infoIntent == null) {
			Logging.d("infoIntent is null");
			return false;
		}

		String share_info = infoIntent.getStringExtra("extra_string_share_info");
		String infoId = infoIntent.getStringExtra("extra_string_info_id");
		Logging.d("share_info is " + share_info + "/ infoId is " + infoId);
		if (TextUtils.isEmpty(infoId)) {
			Logging.d("info id is empty");
			return false;
		}
		if (mShareData == null) {
			Logging.d("mShareData is null");
			return false;
		}

		// The reply's ID is reduced to its default reference ID and checked against this request;
		// replies that do not match are not stored.
		if (mInfoId.isMatchReferenceId(mInfoId.getDefaultReferenceId(infoId))) {
			mShareData.put(infoId, share_info);
			if (mShareData.size() == mShareAppCount) return true;
		} else {
			Logging.d("referenceId is not matched receive referenceId. clear App Info");
		}

		return false;
	}
}
