/*
 * Exposes a protobuf-backed PeerIntent to remote callers over Binder. Each IPeerIntent.Stub
 * override passes its arguments unchanged to the wrapped mPeerIntent and returns that object's
 * result. Remote clients build up the action, data, component, flags, type, package, categories
 * and typed extras through these calls. In-process code then reads the accumulated message through
 * getPeerIntent, or sets and reads the error callback through two methods outside the AIDL
 * interface. All state lives in mPeerIntent, and this class enforces no order of calls.
 */
package com.lge.p2p;

import android.os.RemoteException;

import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.qpair.api.r2.IPeerIntent;

import java.util.List;

/**
 * As a Stub this object is the Binder itself, so each remote call on it lands on the same instance
 * and edits the same message.
 */
public class PeerIntentR2 extends IPeerIntent.Stub {

    /**
     * The one message that every method reads or writes. It is created with the instance and not
     * reassigned within this class, so successive calls accumulate into it. It is package-private,
     * so other code in the package can reach it directly as well.
     */
    PeerIntent mPeerIntent = new PeerIntent();

    @Override
    public String getAction() throws RemoteException {
        return mPeerIntent.getAction();
    }

    @Override
    public void setAction(String action) throws RemoteException {
        mPeerIntent.setAction(action);
    }

    @Override
    public String getDataString() throws RemoteException {
        return mPeerIntent.getDataString();
    }

    @Override
    public String getScheme() throws RemoteException {
        return mPeerIntent.getScheme();
    }

    @Override
    public void setData(String storagePath) throws RemoteException {
        mPeerIntent.setData(storagePath);
    }

    @Override
    public void setDataAndNormalize(String data) throws RemoteException {
        mPeerIntent.setDataAndNormalize(data);
    }

    @Override
    public void setDataAndType(String data, String type) throws RemoteException {
        mPeerIntent.setDataAndType(data, type);
    }

    @Override
    public void setDataAndTypeAndNormalize(String data, String type) throws RemoteException {
        mPeerIntent.setDataAndTypeAndNormalize(data, type);
    }

    @Override
    public String getComponentString() throws RemoteException {
        return mPeerIntent.getComponentString();
    }

    @Override
    public void setClassName(String packageName, String className) throws RemoteException {
        mPeerIntent.setClassName(packageName, className);
    }

    @Override
    public void setComponent(String component) throws  RemoteException {
        mPeerIntent.setComponent(component);
    }

    @Override
    public int getFlags() throws RemoteException {
        return mPeerIntent.getFlags();
    }

    @Override
    public void addFlags(int flags) throws RemoteException {
        mPeerIntent.addFlags(flags);
    }

    @Override
    public void setFlags(int flags) throws RemoteException {
        mPeerIntent.setFlags(flags);
    }

    @Override
    public String getType() throws RemoteException {
        return mPeerIntent.getType();
    }

    @Override
    public void setType(String type) throws RemoteException {
        mPeerIntent.setType(type);
    }

    @Override
    public void setTypeAndNormalize(String type) throws RemoteException {
        mPeerIntent.setTypeAndNormalize(type);
    }

    @Override
    public String getPackage() throws RemoteException {
        return mPeerIntent.getPackage();
    }

    @Override
    public void setPackage(String packageName) throws RemoteException {
        mPeerIntent.setPackage(packageName);
    }

    @Override
    public List<String> getCategories() throws RemoteException {
        return mPeerIntent.getCategories();
    }

    @Override
    public void addCategory(String category) throws RemoteException {
        mPeerIntent.addCategory(category);
    }

    @Override
    public void removeCategory(String category) throws RemoteException {
        mPeerIntent.removeCategory(category);
    }

    @Override
    public void putBooleanArrayExtra(String name, boolean[] value) throws RemoteException {
        mPeerIntent.putBooleanArrayExtra(name, value);
    }

    public PeerIntent getErrorCallbackIntent() {
        return mPeerIntent.getErrorCallbackIntent();
    }

    /**
     * Like the getter above, this is reachable only in-process. The given PeerIntent is stored
     * inside the wrapped message, not in this class.
     */
    public void setErrorCallbackIntent(PeerIntent callbackIntent) {
        mPeerIntent.setErrorCallbackIntent(callbackIntent);
    }

    @Override
    public void putBooleanExtra(String name, boolean value) throws RemoteException {
        mPeerIntent.putBooleanExtra(name, value);
    }

    @Override
    public void putByteArrayExtra(String name, byte[] value) throws RemoteException {
        mPeerIntent.putByteArrayExtra(name, value);
    }

    @Override
    public void putByteExtra(String name, byte value) throws RemoteException {
        mPeerIntent.putByteExtra(name, value);
    }

    @Override
    public void putCharArrayExtra(String name, char[] value) throws RemoteException {
        mPeerIntent.putCharArrayExtra(name, value);
    }

    @Override
    public void putCharExtra(String name, char value) throws RemoteException {
        mPeerIntent.putCharExtra(name, value);
    }

    @Override
    public void putCharSequenceExtra(String name, CharSequence value) throws RemoteException {
        mPeerIntent.putCharSequenceExtra(name, value);
    }

    @Override
    public void putDoubleArrayExtra(String name, double[] value) throws RemoteException {
        mPeerIntent.putDoubleArrayExtra(name, value);
    }

    @Override
    public void putDoubleExtra(String name, double value) throws RemoteException {
        mPeerIntent.putDoubleExtra(name, value);
    }

    @Override
    public void putFloatArrayExtra(String name, float[] value) throws RemoteException {
        mPeerIntent.putFloatArrayExtra(name, value);
    }

    @Override
    public void putFloatExtra(String name, float value) throws RemoteException {
        mPeerIntent.putFloatExtra(name, value);
    }

    @Override
    public void putIntArrayExtra(String name, int[] value) throws RemoteException {
        mPeerIntent.putIntArrayExtra(name, value);
    }

    @Override
    public void putIntExtra(String name, int value) throws RemoteException {
        mPeerIntent.putIntExtra(name, value);
    }

    @Override
    public void putLongArrayExtra(String name, long[] value) throws RemoteException {
        mPeerIntent.putLongArrayExtra(name, value);
    }

    @Override
    public void putLongExtra(String name, long value) throws RemoteException {
        mPeerIntent.putLongExtra(name, value);
    }

    @Override
    public void putStringArrayExtra(String name, String[] value) throws RemoteException {
        mPeerIntent.putStringArrayExtra(name, value);
    }

    @Override
    public void putStringArrayListExtra(String name, List<String> value) throws RemoteException {
        mPeerIntent.putStringArrayListExtra(name, value);
    }

    @Override
    public void putStringExtra(String name, String value) throws RemoteException {
        mPeerIntent.putStringExtra(name, value);
    }

    @Override
    public void removeExtra(String name) throws RemoteException {
        mPeerIntent.removeExtra(name);
    }

    /**
     * The remote "detailed" form maps to PeerIntent.toString2, while the toString override below
     * maps to the plain toString. Both reflect whatever the message holds at the moment of the
     * call.
     */
    @Override
    public String toStringInDetail() throws RemoteException {
        return mPeerIntent.toString2();
    }

    @Override
    public String toString() {
        return mPeerIntent.toString();
    }

    /**
     * Returns the field itself rather than a copy, so setter calls that arrive later through the
     * binder still change the object the caller holds.
     */
    public PeerIntent getPeerIntent() {
        return mPeerIntent;
    }

}
