// Stands in for the W3C SMIL DOM API (org.w3c.dom.smil), which no registry serves: only the members
// the messaging code calls.
package org.w3c.dom.smil;

/** A medium of a slide: text, img, audio, video or ref. */
public interface SMILMediaElement extends SMILElement {
}
