/*
 * Keeps one list of DirectDevice entries, created on first use. add removes a stored entry whose
 * address matches and then appends the new one, so an updated device moves to the last index.
 */
package com.lge.p2p.device;

import com.lge.p2p.utils.Logging;

import java.util.ArrayList;

public class DirectDeviceMgr {

    private static DirectDeviceMgr sInstance = null;
    private ArrayList<DirectDevice> mDeviceArr = null;

    private DirectDeviceMgr() {
        mDeviceArr = new ArrayList<DirectDevice>();
    }

    public static DirectDeviceMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DirectDeviceMgr();
        }
        return sInstance;
    }

    public DirectDevice get(int nIndex) {
        return mDeviceArr.get(nIndex);
    }


    public ArrayList<DirectDevice> getDeviceList() {
        // Returns the internal list itself, not a copy, so callers see later changes and any
        // change they make alters the registry.
        return mDeviceArr;
    }

    public int getCount() {
        return mDeviceArr.size();
    }


    public synchronized void add(String name, String address, boolean isGroup, int iStatus ) {

        for (int i=0 ; i < mDeviceArr.size(); i++ ) {
            if (mDeviceArr.get(i).getAddress().equals(address)) {
                mDeviceArr.remove(i);
            }
        }

            mDeviceArr.add(new DirectDevice(name, address, isGroup, iStatus));
    }

    public void removeAll() {
        Logging.d("removeAll : "+mDeviceArr);
        // Passing the list to its own removeAll removes every element and leaves it empty.
        mDeviceArr.removeAll(mDeviceArr);
    }


}
