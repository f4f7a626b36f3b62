/*
 * Looks up a phone number in the contacts provider and records the matched display name, formatted
 * number, lookup key and type label. getP2PCallerInfoWithPhoneNumber builds a PhoneLookup filter
 * URI, getP2PCallerInfoWithUri queries it, and getP2PCallerInfoFromCursor walks the rows until a
 * stored number matches the caller's once hyphens and Korean or Japanese country prefixes are
 * removed. Every result field is static, so the returned object carries no data of its own:
 * callers read the class fields, and each new instance clears them for every user of the class.
 */
package com.lge.p2pclients.call;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.lge.p2pclients.call.utils.P2PCallUtils;

public class P2PCallerInfo {
    /**
     * Result fields are static and shared: they hold the outcome of the most recent lookup until
     * the next constructor or init call clears them.
     */
    public static String name;
    public static String phoneNumber;
    public static String lookupKey;
    public static String cnapName;
    public static boolean contactExists;
    public static long contact_id;
    public static String cdnipNumber;
    public static String label;
    public static final String ANONYMOUS_NUMBER = "anonymous";
    public static final String PRIVATE_NUMBER = "-2";
    public static final String PAYPHONE_NUMBER = "-3";
    public static final String EMPTY_NUMBER = "-4";
    public static final String UNKNOWN_NUMBER = "-1";

    public static final String[] PHONELOOKUP_PROJECTION = new String[] {
        PhoneLookup._ID,
        PhoneLookup.DISPLAY_NAME,
        PhoneLookup.NUMBER,
        PhoneLookup.CUSTOM_RINGTONE,
        PhoneLookup.TYPE,
        PhoneLookup.LABEL,
    };

    public static final String[] PHONE_PROJECTION = new String[] {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        CommonDataKinds.Phone.NUMBER,        //data1
        Contacts.CUSTOM_RINGTONE,
        CommonDataKinds.Phone.TYPE,         //data2
        CommonDataKinds.Phone.LABEL,        //data3
        CommonDataKinds.Phone.CONTACT_ID,        //contact_id
    };

    private static final String TAG = "P2PCallerInfo";

    /**
     * Creating an instance wipes the shared results of any earlier lookup.
     */
    public P2PCallerInfo() {
        init();
    }

    public void init() {
        name = null;
        phoneNumber = null;
        cnapName = null;
        contactExists = false;
        contact_id = 0;
        cdnipNumber = null;
        label = null;
        lookupKey = null;
    }

    /**
     * Returns null only when the contacts query hit a SecurityException; otherwise the static
     * fields describe the caller, with contactExists true only if a contact row matched.
     */
    public static P2PCallerInfo getP2PCallerInfoWithPhoneNumber(Context context, String number) {
        Uri contactUri = null;
        P2PCallerInfo info = null;

        if (TextUtils.isEmpty(number)) {
            info = new P2PCallerInfo();
            // Set after the constructor has cleared the fields, so an empty input yields no
            // contact and an empty number.
            phoneNumber = "";
        } else {
            // Build the contacts lookup uri
            contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            info = getP2PCallerInfoWithUri(context, contactUri, number);
            // when the query failed
            if (info == null) {
                P2PCallUtils.logd(TAG, "getP2PCallerInfoWithPhoneNumber2, info is null");
                return info;
            }
            // When the number fails checkPhoneNumberCases, only the shown number is blanked; any
            // name, lookup key and label already found stay in place.
            if (!P2PCallUtils.checkPhoneNumberCases(number)) {
                phoneNumber = "";
            }
        }

        return info;
    }

    /**
     * Passes a null projection, so the provider returns all its columns; the cursor helpers below
     * look columns up by name and give null when a column is absent.
     */
    public static P2PCallerInfo getP2PCallerInfoWithUri(Context context,
            Uri contactRef, String number) {
        P2PCallerInfo info = null;
        try {
            info = getP2PCallerInfoFromCursor(
                context,
                contactRef,
                context.getContentResolver().query(
                        contactRef,
                        null,
                        null,
                        null,
                        null), number);
        // Prevent permission denial
        } catch (SecurityException e) {
            P2PCallUtils.logd(TAG, "SecurityException by permission :  " + e);
        }
        return info;
    }

    public static P2PCallerInfo getP2PCallerInfoFromCursor(Context context,
            Uri contactRef, Cursor cursor, String number) {

        boolean mFindMemberInfo = false;
        // Constructing the instance is what resets the shared fields before any row is read.
        P2PCallerInfo info = new P2PCallerInfo();
        contactExists = false;
        if (info == null) {
            P2PCallUtils.logd(TAG, "getP2PCallerInfoFromCursor, info is null");
            return info;
        }

        if (cursor != null && cursor.getCount() != 0) {
            try {
                // Each row overwrites name, number, lookup key and label, so if no row matches,
                // the fields keep the last row's values with phoneNumber blank and contactExists
                // false.
                while (cursor.moveToNext()) {
                    name = getNameFromCursor(contactRef, cursor);
                    phoneNumber = getNumberFromCursor(contactRef, cursor);

                    if (!TextUtils.isEmpty(phoneNumber)) {
                        String infoPhoneNumber = P2PCallUtils.removeHyphen(phoneNumber);

                        if (!TextUtils.isEmpty(infoPhoneNumber)
                                && isMatchingFullNumberAndLast7DigitNumber(number, infoPhoneNumber)) {
                            mFindMemberInfo = true;

                            // For a number starting with *23# or #31#, a matching row is not
                            // counted as found and its number is blanked, so the loop goes on to
                            // later rows.
                            if (isCLIRNumber(number)) {
                                mFindMemberInfo = false;
                                phoneNumber = "";
                            } else {
                                phoneNumber = P2PCallUtils.formatNumberUsingCountryIso(infoPhoneNumber);
                            }
                        } else {
                            phoneNumber = "";
                        }
                    } else {
                        // when phone number is empty
                        phoneNumber = P2PCallUtils.formatNumberUsingCountryIso(number);
                    }

                    lookupKey =getLookupKeyFromCursor(contactRef, cursor);
                    label = getlabelFromCursor(context, contactRef, cursor);

                    if (mFindMemberInfo) {
                        contactExists = true;
                        P2PCallUtils.logi(TAG, "Find Contacts!!!! exit....");
                        break;
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if a column read throws.
                cursor.close();
            }

            // An empty display name becomes null, so callers only need a null check.
            name = normalize(name);

            return info;
        } else {
            P2PCallUtils.logd(TAG, "cursor is null");
            if (cursor != null) {
                cursor.close();
            }
            // With no rows, the caller's own number, hyphens removed, is shown in country format
            // and contactExists stays false.
            String phoneNum = P2PCallUtils.removeHyphen(number);
            phoneNumber = P2PCallUtils.formatNumberUsingCountryIso(phoneNum);
            return info;
        }

    }

    private static String getNameFromCursor(Uri contactRef, Cursor cursor) {
        int columnIndex;

        if (isPhoneLookupUri(contactRef)) {
            columnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
        } else {
            columnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
        }

        return (columnIndex != -1) ? cursor.getString(columnIndex) : null;
    }

    private static String getNumberFromCursor(Uri contactRef, Cursor cursor) {
        int columnIndex;

        if (isPhoneLookupUri(contactRef)) {
            columnIndex = cursor.getColumnIndex(PhoneLookup.NUMBER);
        } else {
            columnIndex = cursor.getColumnIndex(Phone.NUMBER);
        }

        return (columnIndex != -1) ? cursor.getString(columnIndex) : null;
    }

    private static String getLookupKeyFromCursor(Uri contactRef, Cursor cursor) {
        int columnIndex;

        if (isPhoneLookupUri(contactRef)) {
            columnIndex = cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY);
        } else {
            columnIndex = cursor.getColumnIndex(Phone.LOOKUP_KEY);
        }

        return (columnIndex != -1) ? cursor.getString(columnIndex) : null;
    }

    /**
     * Returns null when the row has no label column, an empty string when it has a label but no
     * type column, and otherwise the localized type name from Phone.getTypeLabel, which uses the
     * label text for a custom type.
     */
    private static String getlabelFromCursor(Context context, Uri contactRef, Cursor cursor) {
        int columnIndex;
        String phoneType = "";
        String phoneLabel = "";
        int phoneTypeColumnIndex = -1;

        if (isPhoneLookupUri(contactRef)) {
            P2PCallUtils.logi(TAG, "getlabelFromCursor phonelookup");
            columnIndex = cursor.getColumnIndex(PhoneLookup.LABEL);
        } else {
            P2PCallUtils.logi(TAG, "getlabelFromCursor phone");
            columnIndex = cursor.getColumnIndex(Phone.LABEL);
        }
        P2PCallUtils.logi(TAG, "columnIndex : "+ columnIndex);

        if ( columnIndex != -1) {
            phoneTypeColumnIndex = cursor.getColumnIndex(PhoneLookup.TYPE);
        } else {
            phoneType = null;
        }

        if (phoneTypeColumnIndex != -1) {
            int phoneTypeValue = cursor.getInt(phoneTypeColumnIndex);
            String phoneTypeLabelValue = cursor.getString(columnIndex);

            phoneType = Phone.getTypeLabel(
                    context.getResources(), phoneTypeValue, phoneTypeLabelValue).toString();
        }
        phoneLabel = phoneType;

        return phoneLabel;
    }

    /**
     * Maps an empty string to null and leaves null and non-empty strings unchanged.
     */
    private static String normalize(String s) {
        return (s != null && s.length() <= 0) ? null : s;
    }

    /**
     * Decides which column names to read by a plain string prefix check against the PhoneLookup
     * filter URI.
     */
    private static boolean isPhoneLookupUri(Uri uri) {
        String strUri = uri.toString();
        String strPhoneLookupUri = PhoneLookup.CONTENT_FILTER_URI.toString();

        return strUri.trim().startsWith(strPhoneLookupUri);
    }

    /**
     * Compares numbers after removing country prefixes from any side longer than 8 characters,
     * then requires exact equality at equal length or a suffix match otherwise. Example: caller
     * "+821012345678" becomes "01012345678", and a stored "01012345678" (11 characters) is equal,
     * so true; a stored "12345678" is kept as is and is a suffix of the caller's number, so also
     * true.
     */
    private static boolean isMatchingFullNumberAndLast7DigitNumber (String number, String infoPhoneNumber) {
        boolean rst = false;

        if (number != null) {
            int numberLength = number.length();
            if (numberLength > 8) {
                number = removePrefix(number);
                numberLength = number.length();
            }

            if (infoPhoneNumber != null) {
                int infoPhoneNumberLength = infoPhoneNumber.length();
                if (infoPhoneNumberLength > 8) {
                    infoPhoneNumber = removePrefix(infoPhoneNumber);
                    infoPhoneNumberLength = infoPhoneNumber.length();
                }

                P2PCallUtils.logi(TAG, "isMatchingFullNumberAndLast7DigitNumber :::: numberLength = "
                        + numberLength + ", infoPhoneNumberLength = " + infoPhoneNumberLength);

                if (numberLength == infoPhoneNumberLength) {
                    rst = number.equals(infoPhoneNumber);
                } else if (numberLength < infoPhoneNumberLength) {
                    // When the caller's number is shorter, the stored number first passes through
                    // removeChars before the suffix test.
                    infoPhoneNumber = P2PCallUtils.removeChars(infoPhoneNumber);
                    rst = infoPhoneNumber.endsWith(number);
                } else {
                    rst = number.endsWith(infoPhoneNumber);
                }
            } else {
                rst = false;
            }
        } else {
            rst = false;
        }

        return rst;
    }

    /**
     * Korean then Japanese prefix, so a "+81" number loses its plus sign in the first step and its
     * 81 in the second.
     */
    private final static String removePrefix(String number) {
        String pureNumber = removeKoreaPrefix(number);
        pureNumber = removeJapanPrefix(pureNumber);

        return pureNumber;
    }

    private final static String removeKoreaPrefix(String number) {
        return removeInternationalPrefix("82", number);
    }

    private final static String removeJapanPrefix(String number) {
        return removeInternationalPrefix("81", number);
    }

    /**
     * Drops a leading plus sign, then turns a leading country code into a trunk zero. Example with
     * "82": "821012345678" becomes "01012345678", while "82010..." already has its zero and just
     * loses the "82".
     */
    private final static String removeInternationalPrefix(String prefix, String number) {
        if (!TextUtils.isEmpty(number)) {
            if (number.charAt(0) == '+') {
                number = number.substring(1);
            }

            int lenOfPrefix = prefix.length();
            if (number.startsWith(prefix)) {
                if (number.charAt(lenOfPrefix) == '0') {
                    number = number.substring(lenOfPrefix);
                } else {
                    number = number.replaceFirst(prefix, "0");
                }
            }
        }

        return number;
    }

    /**
     * Only these two dial prefixes count; the check is on the raw caller number, before any hyphen
     * or prefix removal.
     */
    private static boolean isCLIRNumber(String number) {
        return number.startsWith("*23#") || number.startsWith("#31#");
    }
}
