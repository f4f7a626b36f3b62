/*
 * Each constant classifies the device in two ways: isServiceProvider checks the build-time codes
 * from P2PConfig, and isUsimType checks the gsm.sim.type system property. ETC acts as the fallback
 * for SIM types that no named constant matches.
 */
package com.lge.p2p.msg;

import android.os.SystemProperties;

import com.lge.p2p.msg.config.P2PConfig;

public enum ServiceProviderUtil {
    ETC {
        @Override
        public boolean isServiceProvider() {
            // True only when the build-time country code equals this literal; calling equals on
            // the literal makes a null code give false.
            return "KR".equals(P2PConfig.getBuildtimeCountryCode());

        }

        @Override
        public boolean isUsimType() {
            String usimType = SystemProperties.get("gsm.sim.type");
            // Negates the five values the other constants test, so for any property value exactly
            // one constant's isUsimType returns true.
            return !("lgu".equals(usimType) || "kt".equals(usimType) || "skt".equals(usimType)
                    || "test".equals(usimType) || "unknown".equals(usimType));
        }
    },
    SKT {
        @Override
        public boolean isServiceProvider() {
            // contains is called on the literal, so this is true whenever the operator code is a
            // substring of it. For example, the code KT checks for is also a substring here, so
            // that code matches both constants.
            return "SKT".contains(P2PConfig.getBuildtimeOperatorCode());
        }

        @Override
        public boolean isUsimType() {
            String usimType = SystemProperties.get("gsm.sim.type");
            return "skt".equals(usimType);
        }
    },
    KT {
        @Override
        public boolean isServiceProvider() {
            return "KT".contains(P2PConfig.getBuildtimeOperatorCode());
        }

        @Override
        public boolean isUsimType() {
            String usimType = SystemProperties.get("gsm.sim.type");
            return "kt".equals(usimType);
        }
    },
    LGT {
        @Override
        public boolean isServiceProvider() {
            return "LGU".contains(P2PConfig.getBuildtimeOperatorCode());
        }

        @Override
        public boolean isUsimType() {
            String usimType = SystemProperties.get("gsm.sim.type");
            return "lgu".equals(usimType);
        }
    },
    TEST {
        @Override
        public boolean isServiceProvider() {
            // TEST and UNKNOWN never count as service providers; they are matched only by SIM
            // type.
            return false;
        }

        @Override
        public boolean isUsimType() {
            String usimType = SystemProperties.get("gsm.sim.type");
            return "test".equals(usimType);
        }
    },
    UNKNOWN {
        @Override
        public boolean isServiceProvider() {
            return false;
        }

        @Override
        public boolean isUsimType() {
            String usimType = SystemProperties.get("gsm.sim.type");
            return "unknown".equals(usimType);
        }
    };

    public abstract boolean isServiceProvider();

    public abstract boolean isUsimType();
}
