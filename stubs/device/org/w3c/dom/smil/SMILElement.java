// Stands in for the W3C SMIL DOM API (org.w3c.dom.smil), which no registry serves: only the members
// the messaging code calls.
package org.w3c.dom.smil;

import org.w3c.dom.Element;

public interface SMILElement extends Element {
    String getId();
}
