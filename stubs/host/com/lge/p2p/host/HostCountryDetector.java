// Host stand-in for Android's country detector, which Robolectric answers with no country: a
// device always has one, at the least from its locale, and so has this host.
package com.lge.p2p.host;

import android.location.Country;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

@Implements(className = "android.location.CountryDetector", isInAndroidSdk = false)
public class HostCountryDetector {
    @Implementation
    protected Country detectCountry() {
        // Always locale-sourced, unlike Android's detector.
        return new Country(Locale.getDefault().getCountry(), Country.COUNTRY_SOURCE_LOCALE);
    }
}
