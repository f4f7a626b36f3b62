/*
 * Keeps one shared registry of discovered devices keyed by address, created on first use from the
 * Context passed to getInstance. Additions go through SetupDeviceNamePolicy, which supplies the
 * display name when none is given and can reject a name, in which case nothing is stored. Readers
 * get entries by index, as a copied list, or as a count.
 */
package com.lge.p2p.device;

import android.content.Context;

import com.lge.p2p.module.Policies;
import com.lge.p2p.transport.bluetooth.SetupDeviceNamePolicy;
import com.lge.p2p.utils.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceMgr {

    private static DeviceMgr sInstance = null;
    private Map<String, Device> mDeviceMap = null;
    private final SetupDeviceNamePolicy mNamePolicy;

    private DeviceMgr(Context context) {
        mDeviceMap = new HashMap<String, Device>();
        mNamePolicy = Policies.getAnyPolicy(context, SetupDeviceNamePolicy.class);
    }

    /**
     * Once the instance exists, later calls ignore their context argument.
     */
    public static DeviceMgr getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceMgr(context);
        }
        return sInstance;
    }

    public Device get(int nIndex) {
        // Index order follows HashMap iteration, not insertion order, and can shift as entries are
        // added; the whole value set is copied into an array on each call.
        return (Device) mDeviceMap.values().toArray()[nIndex];
    }


    public ArrayList<Device> getDeviceList() {
        return new ArrayList<Device>(mDeviceMap.values());
    }

    public int getCount() {
        return mDeviceMap.size();
    }

    public synchronized void add(String name, String address, boolean isPaired) {
        String displayName = mNamePolicy.getDisplayableDiscoveredName(name, address);
        add(name, address, isPaired, displayName);
    }

    public synchronized void add(String name, String address, boolean isPaired, String displayName) {
        if (mNamePolicy.isDiscoveredNameCompatible(name)) {
            Logging.d("addDevice() : name=" + name + ", address=" + address);
            // Keyed by address, so adding an address that is already present replaces its earlier
            // Device.
            mDeviceMap.put(address, new Device(name, address, isPaired, displayName));
        }
    }

    public void removeAll() {
        Logging.d("removeAll : "+mDeviceMap);
        mDeviceMap.clear();
    }

}
