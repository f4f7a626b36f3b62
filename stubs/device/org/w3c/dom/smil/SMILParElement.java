// Stands in for the W3C SMIL DOM API (org.w3c.dom.smil), which no registry serves: only the members
// the messaging code calls.
package org.w3c.dom.smil;

/** A slide: media played together. */
public interface SMILParElement extends SMILElement {
    /** The duration in seconds. */
    float getDur();

    void setDur(float dur);

    short getFill();
}
