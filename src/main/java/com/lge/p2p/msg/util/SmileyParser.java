package com.lge.p2p.msg.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lge.p2p.msg.R;

import java.util.Arrays;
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
    private static final int[] SMILEY_RES_IDS = {
        R.drawable.p2pmsg_emo_smile, R.drawable.p2pmsg_emo_smile,
        R.drawable.p2pmsg_emo_wink, R.drawable.p2pmsg_emo_wink,
        R.drawable.p2pmsg_emo_sad, R.drawable.p2pmsg_emo_sad,
        R.drawable.p2pmsg_emo_laugh, R.drawable.p2pmsg_emo_laugh,
        R.drawable.p2pmsg_emo_tongue, R.drawable.p2pmsg_emo_tongue,
    };

    private final Context mContext;
    private final Pattern mPattern;

    private SmileyParser(Context context) {
        mContext = context;
        StringBuilder regex = new StringBuilder();
        for (String smiley : SMILEY_TEXTS) {
            regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(smiley));
        }
        mPattern = Pattern.compile(regex.toString());
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new SmileyParser(context.getApplicationContext());
        }
    }

    public static SmileyParser getInstance() {
        return sInstance;
    }

    /** The text with an image span over each smiley in it. */
    public CharSequence addSmileySpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            int index = Arrays.asList(SMILEY_TEXTS).indexOf(matcher.group());
            builder.setSpan(new ImageSpan(mContext, SMILEY_RES_IDS[index]),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
