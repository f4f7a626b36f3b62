package com.lge.p2p.msg.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lge.p2p.msg.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the usual text smileys of a message into images.
 */
public class SmileyParser {
    private static SmileyParser sInstance;

    /** The smileys recognised, each with and without a nose, and the image of each. */
    private static final String[] SMILEY_TEXTS = {
        ":-)", ":)", ";-)", ";)", ":-(", ":(", ":-D", ":D", ":-P", ":P",
    };
    /**
     * Same length and order as SMILEY_TEXTS, index for index. A shorter array throws in the
     * constructor.
     */
    private static final int[] SMILEY_RES_IDS = {
        R.drawable.p2pmsg_emo_smile, R.drawable.p2pmsg_emo_smile,
        R.drawable.p2pmsg_emo_wink, R.drawable.p2pmsg_emo_wink,
        R.drawable.p2pmsg_emo_sad, R.drawable.p2pmsg_emo_sad,
        R.drawable.p2pmsg_emo_laugh, R.drawable.p2pmsg_emo_laugh,
        R.drawable.p2pmsg_emo_tongue, R.drawable.p2pmsg_emo_tongue,
    };

    private final Context mContext;
    private final Pattern mPattern;
    private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();

    private SmileyParser(Context context) {
        mContext = context;
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < SMILEY_TEXTS.length; i++) {
            mSmileyToRes.put(SMILEY_TEXTS[i], SMILEY_RES_IDS[i]);
            // Quoted so "(" and ")" in the smileys are literal text, not regex groups.
            regex.append(i == 0 ? "" : "|").append(Pattern.quote(SMILEY_TEXTS[i]));
        }
        mPattern = Pattern.compile(regex.toString());
    }

    public static void init(Context context) {
        // Only the first call builds the parser. It keeps the application context, so no Activity
        // is held.
        if (sInstance == null) {
            sInstance = new SmileyParser(context.getApplicationContext());
        }
    }

    public static SmileyParser getInstance() {
        // Null until init has been called.
        return sInstance;
    }

    /** The text with an image span over each smiley in it. */
    public CharSequence addSmileySpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        // Matches do not overlap, so ":-):)" gets two spans. Each match is a key of the map, so
        // the lookup always finds an image.
        while (matcher.find()) {
            builder.setSpan(new ImageSpan(mContext, mSmileyToRes.get(matcher.group())),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
