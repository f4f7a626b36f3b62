/*
 * Wraps one mutable protobuf PeerIntent builder and mirrors much of the Android Intent API on top
 * of it. That API covers action, data and MIME type, component, package, flags, categories, typed
 * extras and nested success and error callback intents. Setters write straight into the builder,
 * and getters return null for optional fields that were never set. toByteArray builds and
 * serializes the message. The static toPeerIntent parses bytes and replays each field through the
 * setters into a fresh instance, so their rules are applied again: component short form, data/type
 * exclusivity and unique categories.
 */
package com.lge.protocols.protobuffer;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

import java.util.ArrayList;
import java.util.List;

public class PeerIntent {

    /**
     * The only state of the object. It is package-visible, so the callback setters and
     * toPeerIntent reach into other instances' builders directly.
     */
    PeerIntentProtocol.PeerIntent.Builder builder;

    /**
     * Returns the live builder rather than a copy, so edits made through it show up in this
     * PeerIntent and in the bytes later produced by toByteArray.
     */
    public PeerIntentProtocol.PeerIntent.Builder getBuilder() {
        return builder;
    }

    public PeerIntent() {
        builder = PeerIntentProtocol.PeerIntent.newBuilder();
    }

    /**
     * protobuf toBuilder starts a new builder from the parsed message, so edits to this wrapper
     * leave the message it came from untouched; the callback getters rely on this.
     */
    PeerIntent(PeerIntentProtocol.PeerIntent pi) {
        builder = pi.toBuilder();
    }

    public PeerIntent(String action) throws RemoteException {
        // The no-argument constructor must run first so the builder exists before setAction writes
        // to it.
        this();
        this.setAction(action);
    }

    /**
     * The three setAs methods all write the same componentType field, so they exclude each other
     * and the last call wins.
     */
    public void setAsBroadcast() {
        builder.setComponentType(PeerIntentProtocol.PeerIntent.ComponentType.SEND_BROADCAST);
    }

    public void setAsActivity() {
        builder.setComponentType(PeerIntentProtocol.PeerIntent.ComponentType.START_ACTIVITY);
    }

    public void setAsService() {
        builder.setComponentType(PeerIntentProtocol.PeerIntent.ComponentType.START_SERVICE);
    }

    public String getAction() throws RemoteException {
        // hasAction separates an unset action from one set to an empty string; only the unset case
        // returns null.
        return builder.hasAction()? builder.getAction() : null;
    }

    public void setAction(String action) throws RemoteException {
        builder.setAction(action);
    }

    public String getDataString() throws RemoteException {
        return builder.hasData() ? builder.getData() : null;
    }

    public String getScheme() throws RemoteException {
        return builder.hasData() ? Uri.parse(builder.getData()).getScheme() : null;
    }

    /**
     * Like Intent.setData, this clears any type, so setType followed by setData leaves only the
     * data; setDataAndType is the way to keep both. Any NullPointerException inside the try block,
     * such as from a null argument, is rethrown as RemoteException.
     */
    public void setData(String data) throws RemoteException {
        try {
            builder.setData(Uri.parse(data).toString());
            builder.clearType();
        } catch (NullPointerException e) {
            throw new RemoteException("data parameter should not be null");
        }
    }

    public void setDataAndNormalize(String data) throws RemoteException {
        try {
            builder.setData(Uri.parse(data).normalizeScheme().toString());
            builder.clearType();
        } catch (NullPointerException e) {
            throw new RemoteException("data parameter should not be null");
        }
    }

    /**
     * Sets data and type together. This is the only way both can be held, because setData clears
     * the type and setType clears the data. A null type also ends in the NullPointerException
     * branch, and so in the same message about data.
     */
    public void setDataAndType(String data, String type) throws RemoteException {
        try {
            builder.setData(Uri.parse(data).toString());
            builder.setType(type);
        } catch (NullPointerException e) {
            throw new RemoteException("data parameter should not be null");
        }
    }

    public void setDataAndTypeAndNormalize(String data, String type) throws RemoteException {
        try {
            builder.setData(Uri.parse(data).normalizeScheme().toString());
            // Intent.normalizeMimeType lowercases the type and drops parameters, e.g. "Text/HTML;
            // charset=utf-8" becomes "text/html".
            builder.setType(Intent.normalizeMimeType(type));
        } catch (NullPointerException e) {
            throw new RemoteException("data parameter should not be null");
        }
    }
    
    public String getComponentString() throws RemoteException {
        return builder.hasComponent() ? builder.getComponent() : null;
    }
    
    public void setClassName(String packageName, String className) throws RemoteException {
        // flattenToShortString abbreviates a class that lives inside its package, e.g. ("com.a",
        // "com.a.Main") is stored as "com.a/.Main".
        builder.setComponent(new ComponentName(packageName, className).flattenToShortString());
    }

    public void setComponent(String component) throws RemoteException {
        // Null clears the field, because protobuf setters reject null.
        if (component == null) {
            builder.clearComponent();
        } else {
            // Unflattening and flattening again gives one canonical form: "com.a/com.a.Main" and
            // "com.a/.Main" both end up as "com.a/.Main". A string without a '/' makes
            // unflattenFromString return null, which is why toPeerIntent checks that before
            // calling here.
            builder.setComponent(ComponentName.unflattenFromString(component).flattenToShortString());
        }
    }

    public int getFlags() throws RemoteException {
        return builder.getFlags();
    }

    public void addFlags(int flags) throws RemoteException {
        // ORs the new bits into those already stored, e.g. stored 0x1 plus addFlags(0x4) gives
        // 0x5; setFlags replaces the whole value instead.
        builder.setFlags(builder.getFlags() | flags);
    }

    public void setFlags(int flags) throws RemoteException {
        builder.setFlags(flags);
    }

    public String getType() throws RemoteException {
        return builder.hasType()? builder.getType() : null;
    }

    public void setType(String type) throws RemoteException {
        // Clearing data mirrors setData clearing the type, so the last of setType or setData wins
        // unless setDataAndType is used.
        builder.clearData();
        builder.setType(type);
    }

    public void setTypeAndNormalize(String type) throws RemoteException {
        builder.clearData();
        // Normalizes the type the same way as setDataAndTypeAndNormalize before storing it.
        builder.setType(Intent.normalizeMimeType(type));
    }

    public String getPackage() throws RemoteException {
        return builder.hasPackageName() ? builder.getPackageName() : null;
    }
    
    public void setPackage(String packageName) throws RemoteException {
        // Null clears the package, since protobuf setters reject null.
        if (packageName == null) {
            builder.clearPackageName();
        } else {
            builder.setPackageName(packageName);
        }
    }

    public List<String> getCategories() throws RemoteException {
        // An empty category list is reported as null, not as an empty list.
        return builder.getCategoriesCount() > 0 ? builder.getCategoriesList() : null;
    }
    
    public void addCategory(String category) throws RemoteException {
        // The linear contains check keeps categories unique, so adding a category twice stores it
        // once.
        if (!builder.getCategoriesList().contains(category)) {
            builder.addCategories(category);
        }
    }

    public void removeCategory(String category) throws RemoteException {
        // Works on a copy, then rewrites the whole field, and only when a match was removed. The
        // remaining categories keep their order. Only the first match is removed, which is every
        // match while addCategory keeps the list unique.
        List<String> list = new ArrayList<String>(builder.getCategoriesList());
        if (list.remove(category)) {
            builder.clearCategories();
            builder.addAllCategories(list);
        }
    }

    /**
     * Each array extra becomes one entry: the name plus one repeated value per element. An empty
     * array still produces an entry with zero values, and toPeerIntent keeps it. All put methods
     * append, so the same name put twice yields two entries, and removeExtra then drops both.
     */
    public void putBooleanArrayExtra(String name, boolean[] value) throws RemoteException {
        PeerIntentProtocol.PeerIntent.BooleanEntry.Builder b = PeerIntentProtocol.PeerIntent.BooleanEntry.newBuilder().setName(name);
        for (boolean v : value) {
            b.addValue(v);
        }
        builder.addBooleanArrayExtras(b);
    }

    public PeerIntent getErrorCallbackIntent() {
        // The stored callback is a built message, and the constructor turns it into a separate
        // builder, so changes to the returned object do not reach this intent.
        return builder.hasErrorCallback() ? new PeerIntent(builder.getErrorCallback()) : null;
    }

    public void setErrorCallbackIntent(PeerIntent callbackIntent) {
        // protobuf builds the passed builder at this call, so the callback is a snapshot; later
        // changes to callbackIntent are not seen.
        builder.setErrorCallback(callbackIntent.builder);
    }

    public void setErrorCallbackIntent(PeerIntentProtocol.PeerIntent callbackIntent) {
        // Stores the message as given, with none of this class's setter rules applied to it.
        builder.setErrorCallback(callbackIntent);
    }

    public boolean hasSuccessCallbackIntent() {
        return builder.hasSuccessCallback();
    }
    
    public boolean hasErrorCallbackIntent() {
        return builder.hasErrorCallback();
    }

    public PeerIntent getSuccessCallbackIntent() {
        // Returns a separate copy, for the same reason as getErrorCallbackIntent.
        return builder.hasSuccessCallback() ? new PeerIntent(builder.getSuccessCallback()) : null;
    }
    
    public void setSuccessCallbackIntent(PeerIntentProtocol.PeerIntent callbackIntent) {
        builder.setSuccessCallback(callbackIntent);
    }
    
    public void setSuccessCallbackIntent(PeerIntent callbackIntent) {
        // Also a snapshot, built from the callback's builder at the time of this call.
        builder.setSuccessCallback(callbackIntent.builder);
    }

    public void putBooleanExtra(String name, boolean value) throws RemoteException {
        // A single value is stored as an entry with one repeated value. toPeerIntent reads value 0
        // and drops entries that have none.
        builder.addBooleanExtras(PeerIntentProtocol.PeerIntent.BooleanEntry.newBuilder().setName(name).addValue(value));
    }

    public void putByteArrayExtra(String name, byte[] value) throws RemoteException {
        // ByteString.copyFrom copies the array, so changing the caller's array afterwards does not
        // change the stored extra.
        builder.addByteArrayExtras(PeerIntentProtocol.PeerIntent.BytesEntry.newBuilder().setName(name).setValue(ByteString.copyFrom(value)));
    }

    public void putByteExtra(String name, byte value) throws RemoteException {
        // The single byte is wrapped in a one-byte ByteString, reusing the same entry type as byte
        // arrays.
        builder.addByteExtras(PeerIntentProtocol.PeerIntent.BytesEntry.newBuilder().setName(name).setValue(ByteString.copyFrom(new byte[] {value})));
    }

    public void putCharArrayExtra(String name, char[] value) throws RemoteException {
        // Each char is stored as an entry value, and toPeerIntent casts each value back with
        // (char).
        PeerIntentProtocol.PeerIntent.CharEntry.Builder b = PeerIntentProtocol.PeerIntent.CharEntry.newBuilder().setName(name);
        for (char v : value) {
            b.addValue(v);
        }
        builder.addCharArrayExtras(b);
    }
    
    public void putCharExtra(String name, char value) throws RemoteException {
        builder.addCharExtras(PeerIntentProtocol.PeerIntent.CharEntry.newBuilder().setName(name).addValue(value));
    }

    public void putCharSequenceExtra(String name, CharSequence value) throws RemoteException {
        // The CharSequence is flattened with toString, so only its text is kept.
        builder.addCharSequenceExtras(PeerIntentProtocol.PeerIntent.CharSequenceEntry.newBuilder().setName(name).addValue(value.toString()));
    }
    
    public void putDoubleArrayExtra(String name, double[] value) throws RemoteException {
        PeerIntentProtocol.PeerIntent.DoubleEntry.Builder b = PeerIntentProtocol.PeerIntent.DoubleEntry.newBuilder().setName(name);
        for (double v : value) {
            b.addValue(v);
        }
        builder.addDoubleArrayExtras(b);
    }

    public void putDoubleExtra(String name, double value) throws RemoteException {
        builder.addDoubleExtras(PeerIntentProtocol.PeerIntent.DoubleEntry.newBuilder().setName(name).addValue(value));
    }

    public void putFloatArrayExtra(String name, float[] value) throws RemoteException {
        PeerIntentProtocol.PeerIntent.FloatEntry.Builder b = PeerIntentProtocol.PeerIntent.FloatEntry.newBuilder().setName(name);
        for (float v : value) {
            b.addValue(v);
        }
        builder.addFloatArrayExtras(b);
    }

    public void putFloatExtra(String name, float value) throws RemoteException {
        builder.addFloatExtras(PeerIntentProtocol.PeerIntent.FloatEntry.newBuilder().setName(name).addValue(value));
    }

    public void putIntArrayExtra(String name, int[] value) throws RemoteException {
        PeerIntentProtocol.PeerIntent.IntEntry.Builder b = PeerIntentProtocol.PeerIntent.IntEntry.newBuilder().setName(name);
        for (int v : value) {
            b.addValue(v);
        }
        builder.addIntArrayExtras(b);
    }

    public void putIntExtra(String name, int value) throws RemoteException {
        builder.addIntExtras(PeerIntentProtocol.PeerIntent.IntEntry.newBuilder().setName(name).addValue(value));
    }

    public void putLongArrayExtra(String name, long[] value) throws RemoteException {
        PeerIntentProtocol.PeerIntent.LongEntry.Builder b = PeerIntentProtocol.PeerIntent.LongEntry.newBuilder().setName(name);
        for (long v : value) {
            b.addValue(v);
        }
        builder.addLongArrayExtras(b);
    }

    public void putLongExtra(String name, long value) throws RemoteException {
        builder.addLongExtras(PeerIntentProtocol.PeerIntent.LongEntry.newBuilder().setName(name).addValue(value));
    }

    public void putStringArrayExtra(String name, String[] value) throws RemoteException {
        // Uses the same StringEntry type as string lists, but a separate field, so arrays and
        // lists stay apart when the message is read back.
        PeerIntentProtocol.PeerIntent.StringEntry.Builder b = PeerIntentProtocol.PeerIntent.StringEntry.newBuilder().setName(name);
        for (String v : value) {
            b.addValue(v);
        }
        builder.addStringArrayExtras(b);
    }

    public void putStringArrayListExtra(String name, List<String> value) throws RemoteException {
        // A list is kept in its own field, unlike string arrays, so toPeerIntent can rebuild it as
        // a List rather than an array.
        PeerIntentProtocol.PeerIntent.StringEntry.Builder b = PeerIntentProtocol.PeerIntent.StringEntry.newBuilder().setName(name);
        for (String v : value) {
            b.addValue(v);
        }
        builder.addStringArrayListExtras(b);
    }

    public void putStringExtra(String name, String value) throws RemoteException {
        // Stored as a one-value entry, like the other single extras.
        builder.addStringExtras(PeerIntentProtocol.PeerIntent.StringEntry.newBuilder().setName(name).addValue(value));
    }
    
    // After a removal the index is stepped back so the entry that moved into its place is checked too
    public void removeExtra(String name) throws RemoteException {
        // Every extras field is scanned, so a name is removed under all value types; e.g. "k" put
        // as both an int and a string is dropped from both. Names are compared with equals, so a
        // null name matches nothing.
        for (int i = 0; i < builder.getBooleanArrayExtrasCount(); i++) {
            if (builder.getBooleanArrayExtras(i).getName().equals(name)) {
                builder.removeBooleanArrayExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getBooleanExtrasCount(); i++) {
            if (builder.getBooleanExtras(i).getName().equals(name)) {
                builder.removeBooleanExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getByteArrayExtrasCount(); i++) {
            if (builder.getByteArrayExtras(i).getName().equals(name)) {
                builder.removeByteArrayExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getByteExtrasCount(); i++) {
            if (builder.getByteExtras(i).getName().equals(name)) {
                builder.removeByteExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getCharArrayExtrasCount(); i++) {
            if (builder.getCharArrayExtras(i).getName().equals(name)) {
                builder.removeCharArrayExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getCharExtrasCount(); i++) {
            if (builder.getCharExtras(i).getName().equals(name)) {
                builder.removeCharExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getCharSequenceExtrasCount(); i++) {
            if (builder.getCharSequenceExtras(i).getName().equals(name)) {
                builder.removeCharSequenceExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getDoubleArrayExtrasCount(); i++) {
            if (builder.getDoubleArrayExtras(i).getName().equals(name)) {
                builder.removeDoubleArrayExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getDoubleExtrasCount(); i++) {
            if (builder.getDoubleExtras(i).getName().equals(name)) {
                builder.removeDoubleExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getFloatArrayExtrasCount(); i++) {
            if (builder.getFloatArrayExtras(i).getName().equals(name)) {
                builder.removeFloatArrayExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getFloatExtrasCount(); i++) {
            if (builder.getFloatExtras(i).getName().equals(name)) {
                builder.removeFloatExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getIntArrayExtrasCount(); i++) {
            if (builder.getIntArrayExtras(i).getName().equals(name)) {
                builder.removeIntArrayExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getIntExtrasCount(); i++) {
            if (builder.getIntExtras(i).getName().equals(name)) {
                builder.removeIntExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getLongArrayExtrasCount(); i++) {
            if (builder.getLongArrayExtras(i).getName().equals(name)) {
                builder.removeLongArrayExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getLongExtrasCount(); i++) {
            if (builder.getLongExtras(i).getName().equals(name)) {
                builder.removeLongExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getStringArrayExtrasCount(); i++) {
            if (builder.getStringArrayExtras(i).getName().equals(name)) {
                builder.removeStringArrayExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getStringArrayListExtrasCount(); i++) {
            if (builder.getStringArrayListExtras(i).getName().equals(name)) {
                builder.removeStringArrayListExtras(i);
                i--;
            }
        }
        for (int i = 0; i < builder.getStringExtrasCount(); i++) {
            if (builder.getStringExtras(i).getName().equals(name)) {
                builder.removeStringExtras(i);
                i--;
            }
        }
        
    }
    
    /**
     * Delegates to toString, adding only the RemoteException clause carried by the other public
     * methods.
     */
    public String toString2() throws RemoteException {
        return this.toString();
    }

    @Override
    public String toString() {
        // Shows only the header fields, and never the extras or callbacks. The component type is
        // always printed; the other fields appear only when set, and categories only when there is
        // at least one.
        return "PeerIntent{" +
                "component type=" + builder.getComponentType().name() +
                (builder.hasAction() ? ", action=" + builder.getAction() : "") +
                (builder.hasComponent() ? ", component=" + builder.getComponent() : "") +
                (builder.hasPackageName() ? ", package=" + builder.getPackageName() : "") +
                (builder.hasData() ? ", data=" + builder.getData() : "") +
                (builder.hasType() ? ", type=" + builder.getType() : "") +
                (builder.hasFlags() ? ", flags=" + builder.getFlags() : "") +
                (builder.getCategoriesCount() > 0 ? ", categories=" + toStringFromList(builder.getCategoriesList()) : "") +
                '}';
    }

    String toStringFromList(List<String> list) {
        // Joins with commas and no spaces, e.g. ["a", "b", "c"] gives "a,b,c", and an empty list
        // gives "". The first element is added before the loop so no comma comes before it.
        StringBuilder sb = new StringBuilder();
        if (!list.isEmpty()) {
            sb.append(list.get(0));
        }
        for (int i = 1; i < list.size(); i++) {
            sb.append(",").append(list.get(i));
        }
        return sb.toString();
    }

    public byte[] toByteArray() {
        // Builds a message from the current builder state and serializes it; the builder stays
        // usable afterwards.
        return builder.build().toByteArray();
    }
    
    /**
     * Returns null when the bytes are not a valid message. The parse error is only printed, so
     * callers must check for null.
     */
    public static PeerIntent toPeerIntent(byte[] intent) {
        PeerIntent result = null;
        try {
            result = toPeerIntent(PeerIntentProtocol.PeerIntent.parseFrom(intent));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Rebuilds an intent by replaying each field of ri through the public setters instead of
     * wrapping the message. Component type goes straight to the builder because no setter takes
     * the enum. Callbacks are copied as whole messages without the setter rules. A RemoteException
     * part way through leaves pi partly filled, and it is still returned.
     */
    private static PeerIntent toPeerIntent(PeerIntentProtocol.PeerIntent ri) {
        PeerIntent pi = new PeerIntent();
        try {
            if (ri.hasComponentType()) {
                pi.builder.setComponentType(ri.getComponentType());
            }
            if (ri.hasAction()) {
                pi.setAction(ri.getAction());
            }
            // A component that does not unflatten is skipped, since setComponent would fail on the
            // null it gets back.
            if (ri.hasComponent() && ComponentName.unflattenFromString(ri.getComponent()) != null) {
                pi.setComponent(ri.getComponent());
            }
            if (ri.hasFlags()) {
                pi.setFlags(ri.getFlags());
            }
            // Data and type need one combined call when both are present, because setType clears
            // data and setData clears type; setting them one after another would lose the first.
            if (ri.hasType() && ri.hasData()) {
                pi.setDataAndType(Uri.parse(ri.getData()).toString(), ri.getType());
            } else if (ri.hasType()) {
                pi.setType(ri.getType());
            } else if (ri.hasData()) {
                pi.setData(Uri.parse(ri.getData()).toString());
            }
            if (ri.hasPackageName()) {
                pi.setPackage(ri.getPackageName());
            }
            if (ri.hasErrorCallback()) {
                pi.setErrorCallbackIntent(ri.getErrorCallback());
            }
            if (ri.hasSuccessCallback()) {
                pi.setSuccessCallbackIntent(ri.getSuccessCallback());
            }
            // Going through addCategory removes duplicate categories found in the message.
            for (String category : ri.getCategoriesList()) {
                pi.addCategory(category);
            }
            // Array entries are copied value by value into a primitive array and put back under
            // the same name; entries with zero values are kept.
            for (PeerIntentProtocol.PeerIntent.BooleanEntry e : ri.getBooleanArrayExtrasList()) {
                boolean[] value = new boolean[e.getValueCount()];
                for (int i = 0; i < value.length; i++) {
                    value[i] = e.getValue(i);
                }
                pi.putBooleanArrayExtra(e.getName(), value);
            }
            for (PeerIntentProtocol.PeerIntent.BooleanEntry e : ri.getBooleanExtrasList()) {
                // Single-value entries without a value are skipped, so getValue(0) is never called
                // on an empty list.
                if (e.getValueCount() > 0) {
                    pi.putBooleanExtra(e.getName(), e.getValue(0));
                }
            }
            for (PeerIntentProtocol.PeerIntent.BytesEntry e : ri.getByteArrayExtrasList()) {
                pi.putByteArrayExtra(e.getName(), e.getValue().toByteArray());
            }
            for (PeerIntentProtocol.PeerIntent.BytesEntry e : ri.getByteExtrasList()) {
                // Only an empty ByteString is skipped; the first byte is used and any further
                // bytes are ignored.
                if (!e.getValue().isEmpty()) {
                    pi.putByteExtra(e.getName(), e.getValue().toByteArray()[0]);
                }
            }
            for (PeerIntentProtocol.PeerIntent.CharEntry e : ri.getCharArrayExtrasList()) {
                char[] value = new char[e.getValueCount()];
                for (int i = 0; i < value.length; i++) {
                    // Values come back numeric and are cast to char, the reverse of
                    // putCharArrayExtra.
                    value[i] = (char) e.getValue(i);
                }
                pi.putCharArrayExtra(e.getName(), value);
            }
            for (PeerIntentProtocol.PeerIntent.CharEntry e : ri.getCharExtrasList()) {
                if (e.getValueCount() > 0) {
                    pi.putCharExtra(e.getName(), (char) e.getValue(0));
                }
            }
            for (PeerIntentProtocol.PeerIntent.CharSequenceEntry e : ri.getCharSequenceExtrasList()) {
                if (e.getValueCount() > 0) {
                    pi.putCharSequenceExtra(e.getName(), e.getValue(0));
                }
            }
            for (PeerIntentProtocol.PeerIntent.DoubleEntry e : ri.getDoubleArrayExtrasList()) {
                double[] value = new double[e.getValueCount()];
                for (int i = 0; i < value.length; i++) {
                    value[i] = e.getValue(i);
                }
                pi.putDoubleArrayExtra(e.getName(), value);
            }
            for (PeerIntentProtocol.PeerIntent.DoubleEntry e : ri.getDoubleExtrasList()) {
                if (e.getValueCount() > 0) {
                    pi.putDoubleExtra(e.getName(), e.getValue(0));
                }
            }
            for (PeerIntentProtocol.PeerIntent.FloatEntry e : ri.getFloatArrayExtrasList()) {
                float[] value = new float[e.getValueCount()];
                for (int i = 0; i < value.length; i++) {
                    value[i] = e.getValue(i);
                }
                pi.putFloatArrayExtra(e.getName(), value);
            }
            for (PeerIntentProtocol.PeerIntent.FloatEntry e : ri.getFloatExtrasList()) {
                if (e.getValueCount() > 0) {
                    pi.putFloatExtra(e.getName(), e.getValue(0));
                }
            }
            for (PeerIntentProtocol.PeerIntent.IntEntry e : ri.getIntArrayExtrasList()) {
                int[] value = new int[e.getValueCount()];
                for (int i = 0; i < value.length; i++) {
                    value[i] = e.getValue(i);
                }
                pi.putIntArrayExtra(e.getName(), value);
            }
            for (PeerIntentProtocol.PeerIntent.IntEntry e : ri.getIntExtrasList()) {
                if (e.getValueCount() > 0) {
                    pi.putIntExtra(e.getName(), e.getValue(0));
                }
            }
            for (PeerIntentProtocol.PeerIntent.LongEntry e : ri.getLongArrayExtrasList()) {
                long[] value = new long[e.getValueCount()];
                for (int i = 0; i < value.length; i++) {
                    value[i] = e.getValue(i);
                }
                pi.putLongArrayExtra(e.getName(), value);
            }
            for (PeerIntentProtocol.PeerIntent.LongEntry e : ri.getLongExtrasList()) {
                if (e.getValueCount() > 0) {
                    pi.putLongExtra(e.getName(), e.getValue(0));
                }
            }
            for (PeerIntentProtocol.PeerIntent.StringEntry e : ri.getStringArrayExtrasList()) {
                // The array is sized to the list first, so toArray fills it in place.
                String[] strarray = new String[e.getValueList().size()];
                e.getValueList().toArray(strarray);
                pi.putStringArrayExtra(e.getName(), strarray);
            }
            for (PeerIntentProtocol.PeerIntent.StringEntry e : ri.getStringArrayListExtrasList()) {
                // Copied into an ArrayList, so a List is passed rather than the message's own
                // value list.
                pi.putStringArrayListExtra(e.getName(), new ArrayList<String>(e.getValueList()));
            }
            for (PeerIntentProtocol.PeerIntent.StringEntry e : ri.getStringExtrasList()) {
                if (e.getValueCount() > 0) {
                    pi.putStringExtra(e.getName(), e.getValue(0));
                }
            }
        } catch (RemoteException e) {
            // Only printed; pi is still returned with every field set before the failure.
            e.printStackTrace();
        }
        return pi;
    }
    
}
