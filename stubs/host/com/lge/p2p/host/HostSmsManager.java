// Host stand-in for the phone's SMS stack where Robolectric has none: it divides a text into the
// parts the radio sends (GSM 7-bit: 160 septets, 153 a part when divided; else UCS-2: 70
// characters, 67 a part), with the platform's own alphabet tables. Sends are recorded as
// Robolectric's ShadowSmsManager does.
package com.lge.p2p.host;

import android.telephony.SmsManager;

import com.android.internal.telephony.GsmAlphabet;
import com.android.internal.telephony.SmsMessageBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

@Implements(SmsManager.class)
public class HostSmsManager extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        GsmAlphabet.TextEncodingDetails gsm = GsmAlphabet.countGsmSeptets(text, false);
        int count = gsm != null ? gsm.codeUnitCount : text.length();
        int limit = gsm != null ? (count <= 160 ? 160 : 153) : (count <= 70 ? 70 : 67);
        ArrayList<String> parts = new ArrayList<>();
        for (int pos = 0, next; pos < text.length(); pos = next) {
            next = gsm != null ? GsmAlphabet.findGsmSeptetLimitIndex(text, pos, limit, gsm.languageTable,
                    gsm.languageShiftTable) : SmsMessageBase.findNextUnicodePosition(pos, limit * 2, text);
            parts.add(text.substring(pos, next));
        }
        return parts;
    }
}
