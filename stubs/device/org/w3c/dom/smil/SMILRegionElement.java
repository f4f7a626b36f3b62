// Stands in for the W3C SMIL DOM API (org.w3c.dom.smil), which no registry serves: only the members
// the messaging code calls.
package org.w3c.dom.smil;

public interface SMILRegionElement extends SMILElement {
    String getFit();

    int getLeft();

    int getTop();

    int getWidth();

    int getHeight();

    String getBackgroundColor();
}
