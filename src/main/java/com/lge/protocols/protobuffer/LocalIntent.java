/*
 * Rebuilds an Android Intent from a protobuf peer intent, given either raw bytes or a PeerIntent
 * wrapper. It copies action, data, type, component, flags, package, categories and typed extras,
 * and keeps the peer's error and success callbacks as PeerIntent wrappers. It also records whether
 * the intent should start an activity, be broadcast or start a service. The public factories
 * ignore the component type, while the package-private single-argument overload demands one, so
 * intents embedded in messages parsed by LocalMessage must carry it.
 */
package com.lge.protocols.protobuffer;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

import java.util.ArrayList;

public class LocalIntent extends Intent {
    /**
     * Null unless set from a message converted with enableComponentType true, or by
     * changeBroadCastComponentType. toString prints NONE for null.
     */
    private ComponentType type;
    private PeerIntent mErrorCallbackIntent;
    private PeerIntent mSuccessCallbackIntent;

    public LocalIntent() {
        super();
    }

    public ComponentType getComponentType() {
        return type;
    }

    /**
     * Only the three listed constants are mapped. Any other value leaves type unchanged, which is
     * null on a fresh instance.
     */
    private void setComponentType(PeerIntentProtocol.PeerIntent.ComponentType value) {
        switch (value) {
            case START_ACTIVITY:
                type = ComponentType.START_ACTIVITY;
                break;
            case SEND_BROADCAST:
                type = ComponentType.SEND_BROADCAST;
                break;
            case START_SERVICE:
                type = ComponentType.START_SERVICE;
                break;
        }
    }

    /**
     * Replaces whatever type the message carried, so the intent is treated as a broadcast from
     * then on.
     */
    public void changeBroadCastComponentType() {
        type = ComponentType.SEND_BROADCAST;
    }

    public PeerIntent getErrorCallbackIntent() {
        return mErrorCallbackIntent;
    }

    /**
     * Each call wraps the message in a new PeerIntent and replaces any earlier error callback.
     */
    public void setErrorCallbackIntent(PeerIntentProtocol.PeerIntent peerIntent) {
        mErrorCallbackIntent = new PeerIntent(peerIntent);
    }

    public PeerIntent getSuccessCallbackIntent() {
        return mSuccessCallbackIntent;
    }

    public void setSuccessCallbackIntent(PeerIntentProtocol.PeerIntent peerIntent) {
        mSuccessCallbackIntent = new PeerIntent(peerIntent);
    }

    /**
     * Parses the bytes as one non-delimited PeerIntent. Malformed bytes throw
     * InvalidProtocolBufferException, and a missing component type is tolerated, leaving
     * getComponentType null.
     */
    public static LocalIntent fromByteArray(byte[] byteArr) throws InvalidProtocolBufferException {
        return fromPeerIntent(PeerIntentProtocol.PeerIntent.parseFrom(byteArr), false);
    }

    /**
     * Builds a message from the wrapper's builder, then converts it without requiring a component
     * type.
     */
    public static LocalIntent fromPeerIntent(PeerIntent peerIntent) throws InvalidProtocolBufferException {
        return fromPeerIntent(peerIntent.builder.build(), false);
    }

    /**
     * Used for intents embedded in received messages; a missing component type throws.
     */
    static LocalIntent fromPeerIntent(PeerIntentProtocol.PeerIntent pi)
            throws InvalidProtocolBufferException {
        return fromPeerIntent(pi, true);
    }

    /**
     * When enableComponentType is true, a missing component type fails before any other field is
     * copied. When it is false, the field is ignored even if present.
     */
    static LocalIntent fromPeerIntent(PeerIntentProtocol.PeerIntent pi, boolean enableComponentType)
            throws InvalidProtocolBufferException {
        LocalIntent li = new LocalIntent();
        if (enableComponentType) {
            if (pi.hasComponentType()) {
                li.setComponentType(pi.getComponentType());
            } else {
                throw new InvalidProtocolBufferException("no peer_intent component type");
            }
        }

        if (pi.hasErrorCallback())
            li.setErrorCallbackIntent(pi.getErrorCallback());

        if (pi.hasSuccessCallback())
            li.setSuccessCallbackIntent(pi.getSuccessCallback());

        if (pi.hasAction()) {
            li.setAction(pi.getAction());
        }

        // Intent.setData and setType each clear the other, so when both are present they must go
        // through setDataAndType together, or only the later one would survive.
        if (pi.hasData() && pi.hasType()) {
            li.setDataAndType(Uri.parse(pi.getData()), pi.getType());
        } else {
            if (pi.hasData()) {
                li.setData(Uri.parse(pi.getData()));
            }
            if (pi.hasType()) {
                li.setType(pi.getType());
            }
        }

        if (pi.hasComponent()) {
            // unflattenFromString yields null for a string not in package/class form, which leaves
            // the intent without an explicit component.
            li.setComponent(ComponentName.unflattenFromString(pi.getComponent()));
        }
        if (pi.hasFlags()) {
            li.setFlags(pi.getFlags());
        }
        if (pi.hasPackageName()) {
            li.setPackage(pi.getPackageName());
        }
        for (String cat : pi.getCategoriesList()) {
            li.addCategory(cat);
        }

        // Extras are applied in this fixed order through putExtra, so the last one written wins
        // when two entries share a name. For example, a boolean and a string both named x leave
        // the string. Array entries copy every repeated value, and an entry with no values gives
        // an empty array.
        for (PeerIntentProtocol.PeerIntent.BooleanEntry entry : pi.getBooleanArrayExtrasList()) {
            boolean[] valArray = new boolean[entry.getValueCount()];
            for (int i = 0; i < valArray.length; i++) {
                valArray[i] = entry.getValue(i);
            }
            li.putExtra(entry.getName(), valArray);
        }

        // Scalar entries read only the first value. An entry with no values throws
        // IndexOutOfBoundsException, which LocalMessage wraps as an IOException.
        for (PeerIntentProtocol.PeerIntent.BooleanEntry entry : pi.getBooleanExtrasList()) {
            li.putExtra(entry.getName(), entry.getValue(0));
        }

        for (PeerIntentProtocol.PeerIntent.BytesEntry entry : pi.getByteArrayExtrasList()) {
            li.putExtra(entry.getName(), entry.getValue().toByteArray());
        }

        // Only the first byte of the bytes value is kept; empty bytes throw
        // ArrayIndexOutOfBoundsException.
        for (PeerIntentProtocol.PeerIntent.BytesEntry entry : pi.getByteExtrasList()) {
            li.putExtra(entry.getName(), entry.getValue().toByteArray()[0]);
        }

        // Char values travel as a wider integer and are narrowed by the cast, so only the low 16
        // bits survive. For example, 65601 (0x10041) becomes 'A' (0x41).
        for (PeerIntentProtocol.PeerIntent.CharEntry entry : pi.getCharArrayExtrasList()) {
            char[] valArray = new char[entry.getValueCount()];
            for (int i = 0; i < valArray.length; i++) {
                valArray[i] = (char) entry.getValue(i);
            }
            li.putExtra(entry.getName(), valArray);
        }

        for (PeerIntentProtocol.PeerIntent.CharEntry entry : pi.getCharExtrasList()) {
            li.putExtra(entry.getName(), (char) entry.getValue(0));
        }

        for (PeerIntentProtocol.PeerIntent.CharSequenceEntry entry : pi.getCharSequenceExtrasList()) {
            li.putExtra(entry.getName(), entry.getValue(0));
        }

        for (PeerIntentProtocol.PeerIntent.DoubleEntry entry : pi.getDoubleArrayExtrasList()) {
            double[] valArray = new double[entry.getValueCount()];
            for (int i = 0; i < valArray.length; i++) {
                valArray[i] = entry.getValue(i);
            }
            li.putExtra(entry.getName(), valArray);
        }

        for (PeerIntentProtocol.PeerIntent.DoubleEntry entry : pi.getDoubleExtrasList()) {
            li.putExtra(entry.getName(), entry.getValue(0));
        }

        for (PeerIntentProtocol.PeerIntent.FloatEntry entry : pi.getFloatArrayExtrasList()) {
            float[] valArray = new float[entry.getValueCount()];
            for (int i = 0; i < valArray.length; i++) {
                valArray[i] = entry.getValue(i);
            }
            li.putExtra(entry.getName(), valArray);
        }

        for (PeerIntentProtocol.PeerIntent.FloatEntry entry : pi.getFloatExtrasList()) {
            li.putExtra(entry.getName(), entry.getValue(0));
        }

        for (PeerIntentProtocol.PeerIntent.IntEntry entry : pi.getIntArrayExtrasList()) {
            int[] valArray = new int[entry.getValueCount()];
            for (int i = 0; i < valArray.length; i++) {
                valArray[i] = entry.getValue(i);
            }
            li.putExtra(entry.getName(), valArray);
        }

        for (PeerIntentProtocol.PeerIntent.IntEntry entry : pi.getIntExtrasList()) {
            li.putExtra(entry.getName(), entry.getValue(0));
        }

        for (PeerIntentProtocol.PeerIntent.LongEntry entry : pi.getLongArrayExtrasList()) {
            long[] valArray = new long[entry.getValueCount()];
            for (int i = 0; i < valArray.length; i++) {
                valArray[i] = entry.getValue(i);
            }
            li.putExtra(entry.getName(), valArray);
        }

        for (PeerIntentProtocol.PeerIntent.LongEntry entry : pi.getLongExtrasList()) {
            li.putExtra(entry.getName(), entry.getValue(0));
        }

        for (PeerIntentProtocol.PeerIntent.StringEntry entry : pi.getStringArrayExtrasList()) {
            // The same StringEntry shape feeds two extra kinds: this loop stores a String[], the
            // next an ArrayList<String>. A receiver must read each with the matching getter.
            li.putExtra(entry.getName(), entry.getValueList().toArray(new String[entry.getValueCount()]));
        }

        for (PeerIntentProtocol.PeerIntent.StringEntry entry : pi.getStringArrayListExtrasList()) {
            li.putStringArrayListExtra(entry.getName(), new ArrayList<String>(entry.getValueList()));
        }

        for (PeerIntentProtocol.PeerIntent.StringEntry entry : pi.getStringExtrasList()) {
            li.putExtra(entry.getName(), entry.getValue(0));
        }
        return li;
    }

    /**
     * Prints only header fields; extras and callbacks are left out.
     */
    @Override
    public String toString() {
        return "LocalIntent{" +
                (getComponentType() == null ? ("component type = NONE") : "component type=" + getComponentType().name()) +
                ", action=" + getAction() +
                ", component=" + getComponent() +
                ", package=" + getPackage() +
                ", data=" + getData() +
                ", type=" + getType() +
                ", flags=" + getFlags() +
                ", categories=" + getCategories() +
                '}';
    }

    /**
     * How the receiving side should dispatch the rebuilt intent.
     */
    public enum ComponentType {START_ACTIVITY, SEND_BROADCAST, START_SERVICE}
}
