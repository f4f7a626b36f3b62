/*
 * Builds info-id strings of the form "<referenceId>/<suffix>" for the app and two qslide entries.
 * It parses the numeric prefix back out of such a string so callers can compare it with this
 * object's own id.
 */
package com.lge.qpairticker;

public class TickerServerInfoId {

    private long mReferenceID = 99999999L;

    public String referenceID_App = mReferenceID + "/app";

    public String referenceID_Qslide1 = mReferenceID + "/qslide1";

    public String referenceID_Qslide2 = mReferenceID + "/qslide2";

    public TickerServerInfoId(long referenceID) {
        mReferenceID = referenceID;
        Logging.d("referenceID is " + referenceID);

        // The field initializers ran with the default id, so the three strings must be rebuilt
        // here once mReferenceID holds the real value.
        referenceID_App = mReferenceID + "/app";
        referenceID_Qslide1 = mReferenceID + "/qslide1";
        referenceID_Qslide2 = mReferenceID + "/qslide2";

    }

    public long getReferenceID() {
        return mReferenceID;
    }

    /**
     * Returns the part before the first '/', so "42/qslide1" gives 42. A non-numeric prefix or an
     * empty string throws NumberFormatException, and a null infoId throws NullPointerException.
     */
    public long getDefaultReferenceId(String infoId) {

        String[] divide = infoId.split("/");

        long receive_referenceId = Long.valueOf(divide[0]);

        Logging.d("receive_referenceId is " + receive_referenceId);

        return receive_referenceId;
    }

    public boolean isMatchReferenceId(long receiveReferenceId) {

        return mReferenceID == receiveReferenceId;
    }
}
