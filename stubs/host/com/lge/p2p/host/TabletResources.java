// Host stand-in for a tablet's framework resources: a tablet places no voice calls (its
// config_voice_capable is false), while Robolectric's framework is a phone's. Acts only in the tablet
// role; every other resource is Android's own.
package com.lge.p2p.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.os.SystemProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class TabletResources extends ShadowResources {
    @RealObject
    Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        if (SystemProperties.get("ro.build.characteristics").contains("tablet")
                && id == Resources.getSystem().getIdentifier("config_voice_capable", "bool", "android")) {
            // Fixed false, where Android reads the framework's own value.
            return false;
        }
        return reflector(Framework.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface Framework {
        @Direct
        boolean getBoolean(int id);
    }
}
