// Stands in for the W3C SMIL DOM API (org.w3c.dom.smil), which no registry serves: only the members
// the messaging code calls.
package org.w3c.dom.smil;

public interface SMILRootLayoutElement extends SMILElement {
    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);
}
