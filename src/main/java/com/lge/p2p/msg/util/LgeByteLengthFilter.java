/*
 * An InputFilter that caps text by encoded byte length, not character count, cutting an insertion
 * that would overflow and optionally notifying through a listener or a toast. Byte counts use the
 * set encoding after every ignore string is removed. In any encoding but KSC5601, each call resets
 * the cap: 70 when the text holds a character above 255 (or the current length if larger),
 * otherwise 140. Characters that LgeStringManager.getSpecialChar maps are replaced in the text let
 * through, and the static count of those replacements is shared by all instances.
 */
package com.lge.p2p.msg.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lge.p2p.msg.R;

import java.util.ArrayList;

public class LgeByteLengthFilter implements InputFilter {
    private static final String TAG = "LgeByteLengthFilter";
    /**
     * Byte cap; reassigned inside filter when the encoding is not KSC5601.
     */
    private int mMax;
    private boolean mNotify = false;
    private Context mContext;
    private String mEncode;
    /**
     * Substrings removed before every byte count, so they never count against the cap;
     * addIgnoreSring keeps them free of duplicates.
     */
    private ArrayList<String> mIgnoreString = new ArrayList<String>();

    // if notification string is showing, do not show one more.
    private boolean mIsToasting = false;

    private Toast mToast = null;
    private MaxInputListener mMaxInputListener = null;
    /**
     * One of the FILTER_OWNER_* values; only FILTER_OWNER_MSG_POPUP changes behavior, by
     * restarting input on overflow.
     */
    private int mFilterOwner = 0;
    private EditText mInputText;
    private static final int plus_symbol = 1;
    /**
     * Static, so it is shared by all filters: reset whenever an insertion fits, then raised by one
     * for each special-character replacement, and read through get_pluslength.
     */
    private static int plus_length_check = 0;

    public static int FILTER_OWNER_OMA_MMS_EDIT = 1;
    public static int FILTER_OWNER_SUBJECT = 2;
    public static int FILTER_OWNER_MSG_POPUP = 3;
    public static int FILTER_OWNER_RECIPIENT = 4;
    private static final int GLOBAL_MIN = 70;// 70 word
    private static final int GLOBAL_MAX = 140; // 140 word
    private static final int ALPHA_CH = 255; // highest single-byte character

    public interface MaxInputListener {
        /**
         * Called when the input reaches max length
         * 
         * @param maxLength
         * @return Whether the listener consumed the event.
         */
        boolean onMaxInput(int maxLength);
    }

    public LgeByteLengthFilter(Context context, int max, String encode) {
        mContext = context;
        mMax = max;
        mEncode = encode;
    }

    public LgeByteLengthFilter(Context context, int max, String encode, boolean notify, MaxInputListener maxInputListener) {
        mContext = context;
        mMax = max;
        mNotify = notify;
        mEncode = encode;
        mMaxInputListener = maxInputListener;
    }

    /**
     * Sets the encoding to KSC5601 by default; several constructors below chain here.
     */
    public LgeByteLengthFilter(Context context, int max, boolean notify, MaxInputListener maxInputListener) {
        mContext = context;
        mMax = max;
        mNotify = notify;
        mEncode = "KSC5601";
        mMaxInputListener = maxInputListener;
    }

    /**
     * Creates a Filter limiting byte length with Korean encoding.
     */
    public LgeByteLengthFilter(Context context, int max) {
        this(context, max, "KSC5601");
    }

    /**
     * Creates a Filter limiting byte length with Korean encoding. ** notify:
     * 'need to notification'
     */

    public LgeByteLengthFilter(Context context, int max, boolean notify) {
        this(context, max, notify, (MaxInputListener) null);
    }

    /**
     * Creates a Filter limiting byte length with Korean encoding. ** notify:
     * 'need to notification'
     */
    public LgeByteLengthFilter(Context context, int max, boolean notify, int filterOwner) {
        this(context, max, notify, (MaxInputListener) null, filterOwner);
    }

    public LgeByteLengthFilter(Context context, int max, boolean notify, MaxInputListener maxInputListener, int filterOwner) {
        this(context, max, notify, maxInputListener);
        mFilterOwner = filterOwner;
    }

    /**
     * Creates a Filter limiting byte length with Korean encoding. ** notify:
     * 'need to notification'
     */
    public LgeByteLengthFilter(Context context, int max, boolean notify, boolean bToastTextForContent) {
        this(context, max, notify, (MaxInputListener) null);
    }

    /**
     * Creates a Filter limiting byte length with given encoding. ** notify:
     * 'need to notification'
     */
    public LgeByteLengthFilter(Context context, int max, boolean notify, boolean bToastTextForContent, String encode) {
        this(context, max, notify, (MaxInputListener) null);
        mEncode = encode;
    }

    /**
     * The only constructor that sets mInputText, which the FILTER_OWNER_MSG_POPUP overflow path
     * uses.
     */
    public LgeByteLengthFilter(Context context, int max, boolean notify, boolean bToastTextForContent, String encode, int filterOwner, EditText input) {
        this(context, max, notify, (MaxInputListener) null);
        mEncode = encode;
        mFilterOwner = filterOwner;
        mInputText = input;
    }

    /**
     * Creates a Filter limiting byte length with given encoding. ** notify:
     * 'need to notification'
     */
    public LgeByteLengthFilter(Context context, int max, String encode, boolean notify) {
        this(context, max, encode, notify, (MaxInputListener) null);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Byte sizes of the current text, of the span being replaced and of the incoming span; the
        // size after the edit is destLength - f_removeSpan + f_addSpan.
        int destLength = getByteLength(dest.toString());
        int f_removeSpan = getByteLength(dest.subSequence(dstart, dend).toString());
        int f_addSpan = getByteLength(source.subSequence(start, end).toString());

        if (mEncode.compareTo("KSC5601") != 0) {
            Log.d(TAG, "NOT KSC5601 ");

            // Example: 30 bytes of text with any character above 255 gives a cap of 70; 90 bytes
            // of such text gives 90; text with every char at 255 or below gives 140.
            if (Unicode_check(dest.toString())) {
                if (destLength > GLOBAL_MIN) {
                    // if first input is above GLOBAL_MIN(70) byte
                    mMax = destLength;
                } else {
                    mMax = GLOBAL_MIN;
                }
            } else {
                mMax = GLOBAL_MAX; // 140 word
            }

        }
        CharSequence res = null;

        // new lenght check [start]
        int total_span;
        total_span = destLength - f_removeSpan + f_addSpan;

        // Fits: returning null tells the framework to keep the source as typed. A new sequence is
        // returned only when a special character was replaced, with spans copied over from a
        // Spanned source.
        if (total_span <= mMax) {
            if (mIsToasting == true) {
                // To allow the text length bigger than maxLength by means of delete
                mIsToasting = false;
            }
            CharSequence input = source.subSequence(start, end);
            StringBuilder sb = new StringBuilder(input);
            String a_special_char = null;
            boolean plus_flag = false;

            LgeByteLengthFilter.plus_length_check = 0;
            for (int i=0; i < input.length(); i++) {
                int s = sb.codePointAt(i);
                a_special_char = LgeStringManager.getSpecialChar(s);
                if (a_special_char != null) {
                    sb.replace(i, i+1, a_special_char);
                    plus_flag = true;
                    LgeByteLengthFilter.plus_length_check = LgeByteLengthFilter.plus_length_check + plus_symbol;
                }
            }

            if (plus_flag) {
                if (source instanceof Spanned) {
                    SpannableString spannableString = new SpannableString(sb);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, spannableString, 0);
                    res = spannableString;
                } else {
                    res = sb.toString();
                }
            } else {
                res = null;
            }
            // new lenght check [end]

        } else {
            // keep is the number of bytes still free once the replaced span is gone; it also
            // serves as a first guess at how many characters fit.
            int keep = mMax - destLength + f_removeSpan;
            int offset = start;
            if (keep < end - start) {
                offset = start + keep;
            } else {
                offset = end;
            }

            int testbyte = getByteLength(source.subSequence(start, offset).toString());
            // Advances offset while the prefix still fits. testbyte is read before the increment,
            // so the loop ends one past the last fitting prefix, with testbyte possibly above
            // keep.
            while (destLength - f_removeSpan + testbyte <= mMax) {
                testbyte = getByteLength(source.subSequence(start, offset).toString());
                offset++;
            }

            // new lenght check [start]
            if (mEncode.compareTo("KSC5601") == 0) {
                // Example: dest of 8 bytes, mMax 10, nothing replaced, two 2-byte characters
                // typed. Then keep=2, offset=end and testbyte=4, so offset drops by (4-2+1)/2=1
                // and one 2-byte character is kept.
                while (keep < testbyte) {
                    // step back by about half the overflow, as wide characters take two bytes
					offset -= ((testbyte - keep + 1) / 2);
                    testbyte = getByteLength(source.subSequence(start, offset).toString());
                }

            } else {
                // Other encodings step back one char at a time until the prefix fits in keep.
                while (keep < testbyte) {
                    offset--;
                    testbyte = getByteLength(source.subSequence(start, offset).toString());
                }

            }

            CharSequence input = source.subSequence(start, offset);
            StringBuilder sb = new StringBuilder(input);
            String a_special_char = null;

            // The cut prefix gets the same special-character replacement as accepted input, but
            // plus_length_check is not updated here.
            for (int i=0; i < input.length(); i++) {
                int s = sb.codePointAt(i);
                a_special_char = LgeStringManager.getSpecialChar(s);
                if (a_special_char != null) {
                    sb.replace(i, i+1, a_special_char);
                }
            }

            CharSequence inputsource = sb.toString();

            // The listener gets the first chance; the toast shows only if the listener did not
            // consume the event and mIsToasting is false. mToast is cleared after show, so each
            // overflow builds a new toast.
            if (mNotify) {
                boolean used = false;
                if (mMaxInputListener != null) {
                    used = mMaxInputListener.onMaxInput(mMax);
                }

                if ((used == false) && (mIsToasting == false)) {
                    if (mToast == null) {
                        mToast = Toast.makeText(mContext, R.string.p2pmsg_sp_no_more_letters_NORMAL, Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                    mToast = null;
                }

            }
            // For the popup owner, the input method restarts input on the view that has focus
            // within mInputText.
            if (mFilterOwner == FILTER_OWNER_MSG_POPUP) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    View focusView = mInputText.findFocus();
                    imm.restartInput(focusView);
                }
            }

            // The cut prefix, possibly empty, replaces the whole insertion; the source's spans are
            // not carried over on this path.
            res = inputsource;

        }

        return res;
    }

    /**
     * True when any char is above 255; empty text gives false.
     */
    private static boolean Unicode_check(CharSequence textcontent) {
        boolean uni_flag = false;
        for (int i=0; i < textcontent.length(); i++) {
            if (textcontent.toString().charAt(i) > ALPHA_CH) {
                uni_flag = true;
            }
        }
        return uni_flag;
    }

    /**
     * Adds the byte length of the whole str, with ignore strings stripped, to one count for each
     * special character in str from start to end.
     */
    private int getByteLength_special(String str, int start, int end) {

        int temp_plus_length = 0;
        CharSequence input = str.subSequence(start, end);
        StringBuilder sb = new StringBuilder(input);

        String a_special_char = null;

        int a_byte_length = 0;

        for (int i = 0; i < mIgnoreString.size(); i++) {
            Log.d(TAG, "string size is =" + mIgnoreString.size());
            Log.d(TAG, "string size index =" + i);
            str = str.replace(mIgnoreString.get(i), "");
        }
        for (int i=0; i < input.length(); i++) {
            int s = sb.codePointAt(i);
            Log.d(TAG, "code =" + s);
            a_special_char = LgeStringManager.getSpecialChar(s);
            if (a_special_char != null) {
                temp_plus_length = temp_plus_length + plus_symbol;
                Log.d(TAG, "plus_length =" + temp_plus_length);
            }
        }

        a_byte_length = LgeStringManager.getByteLength(str, mEncode)
                + temp_plus_length;

        return (a_byte_length);
    }

    public static int get_pluslength() {
        return LgeByteLengthFilter.plus_length_check;

    }

    /**
     * Every size in filter is counted here, after each ignore string is removed.
     */
    protected int getByteLength(String str) {
        for (int i = 0; i < mIgnoreString.size(); i++) {
            str = str.replace(mIgnoreString.get(i), "");
        }
        return LgeStringManager.getByteLength(str, mEncode);
    }

    /**
     * Duplicates are skipped, so each string is stored once and the single removal in
     * removeIgnoreString clears it fully.
     */
    public void addIgnoreSring(String item) {
        boolean haved = false;
        for (int i = 0; i < mIgnoreString.size(); i++) {
            if (mIgnoreString.get(i).equals(item)) {
                haved = true;
            }
        }
        if (haved == false) {
            mIgnoreString.add(item);
        }
    }

    /**
     * Removes the first match only and reports whether one was found.
     */
    public boolean removeIgnoreString(String item) {
        for (int i = 0; i < mIgnoreString.size(); i++) {
            if (mIgnoreString.get(i).equals(item)) {
                mIgnoreString.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * In encodings other than KSC5601, the next filter call overwrites this value.
     */
    public void setMax(int maxLength) {
        mMax = maxLength;
    }
}
