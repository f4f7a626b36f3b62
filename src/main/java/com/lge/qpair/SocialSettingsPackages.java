/*
 * Holds the table of social apps whose notifications can be configured. Entry i of sNameId gives
 * an app's display-name string resource, and entry i of sKey gives its package name. Entry i of
 * whichever availability array getSnsList returns says whether that app is offered on this device.
 * getKey turns the same index into a property key, so all four arrays must keep the same order and
 * length, currently 17.
 */
package com.lge.qpair;

import android.content.Context;

import com.lge.p2p.R;
import com.lge.p2p.properties.local.DeviceProperties;

public class SocialSettingsPackages {

    private static final String KAKAOTALK = "com.kakao.talk";
    private static final String KAKAOSTORY = "com.kakao.story";
    private static final String LINE = "jp.naver.line.android";
    private static final String WHATSAPP = "com.whatsapp";

    private static final String GOOGLEPLUS = "com.google.android.apps.plus";
    private static final String TWITTER = "com.twitter.android";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String FOURSQUARE = "com.joelapenna.foursquared";
    private static final String BAND = "com.nhn.android.band";
    private static final String CIRCLE = "com.discovercircle10";
    private static final String LINKEDIN = "com.linkedin.android";

    private static final String QQ = "com.tencent.mobileqq";
    private static final String WEIXIN = "com.tencent.mm";
    private static final String WEIBO = "com.sina.weibo";

    private static final String HANGOUTS = "com.google.android.talk";
    private static final String SKYPE = "com.skype.raider";
    private static final String YAHOOMESSENGER = "com.yahoo.mobile.client.android.im";

    public static final String COUNTRY_CHINA = "CN";

    /**
     * Short aliases keep the availability tables below readable, one row per app.
     */
    private static final boolean F = false;
    private static final boolean T = true;

    /**
     * Index i names the app whose package is sKey[i]; reordering one array without the others
     * pairs names with the wrong packages.
     */
    public static int[] sNameId = {
        R.string.p2p_sns_BAND,
        R.string.p2p_sns_Circle,
        R.string.p2p_sns_Facebook,
        R.string.p2p_sns_Foursquare,
        R.string.p2p_sns_googlePlus,
        R.string.p2p_sns_Hangouts,
        R.string.p2p_sns_KakaoStory,
        R.string.p2p_sns_KakaoTalk,
        R.string.p2p_sns_LINE,
        R.string.p2p_sns_LinkedIn,
        R.string.p2p_sns_Skype,
        R.string.p2p_sns_Twitter,
        R.string.p2p_sns_WhatsApp,
        R.string.p2p_sns_YahooMessenger,
        R.string.p2p_sns_Qq,
        R.string.p2p_sns_Weixin,
        R.string.p2p_sns_Weibo
    };

    /**
     * Package names in the same order as sNameId; getKey builds property keys from them.
     */
    public static String[] sKey = {
            BAND,
            CIRCLE,
            FACEBOOK,
            FOURSQUARE,
            GOOGLEPLUS,
            HANGOUTS,
            KAKAOSTORY,
            KAKAOTALK,
            LINE,
            LINKEDIN,
            SKYPE,
            TWITTER,
            WHATSAPP,
            YAHOOMESSENGER,
            QQ,
            WEIXIN,
            WEIBO
        };

    /**
     * Availability outside China: every app is offered except the last three, QQ, Weixin and
     * Weibo.
     */
    private static final boolean[] GLOBAL_LIST = new boolean[] {
            T, // BAND
            T, // CIRCLE
            T, // FACEBOOK
            T, // FOURSQUARE
            T, // GOOGLEPLUS
            T, // HANGOUTS
            T, // KAKAOSTORY
            T, // KAKAOTALK
            T, // LINE
            T, // LINKEDIN
            T, // SKYPE
            T, // TWITTER
            T, // WHATSAPP
            T, // YAHOOMESSENGER
            F, // QQ
            F, // WEIXIN
            F  // WEIBO
        };

    /**
     * Availability on a China tablet: only KakaoStory, KakaoTalk, LinkedIn, Skype, QQ, Weixin and
     * Weibo are offered.
     */
    private static final boolean[] CHINA_LIST = new boolean[] {
            F, // BAND
            F, // CIRCLE
            F, // FACEBOOK
            F, // FOURSQUARE
            F, // GOOGLEPLUS
            F, // HANGOUTS
            T, // KAKAOSTORY
            T, // KAKAOTALK
            F, // LINE
            T, // LINKEDIN
            T, // SKYPE
            F, // TWITTER
            F, // WHATSAPP
            F, // YAHOOMESSENGER
            T, // QQ
            T, // WEIXIN
            T  // WEIBO
    };

    /**
     * replaceAll takes a regex, hence the escaped dot. For example, index 7, com.kakao.talk,
     * yields sns_notification/com_kakao_talk. An index outside 0..16 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getKey(int i) {
        return "sns_notification/" + sKey[i].replaceAll("\\.", "_");
    }

    /**
     * Returns the shared static array itself, so a caller writing into it would change the list
     * for every later caller.
     */
    public static boolean[] getSnsList(Context context) {
        return DeviceProperties.isTabletForChina(context) ? CHINA_LIST : GLOBAL_LIST;
    }

}
