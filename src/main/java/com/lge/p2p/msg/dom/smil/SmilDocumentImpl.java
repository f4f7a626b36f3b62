package com.lge.p2p.msg.dom.smil;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.smil.SMILDocument;
import org.w3c.dom.smil.SMILElement;
import org.w3c.dom.smil.SMILLayoutElement;
import org.w3c.dom.smil.SMILMediaElement;
import org.w3c.dom.smil.SMILParElement;
import org.w3c.dom.smil.SMILRegionElement;
import org.w3c.dom.smil.SMILRootLayoutElement;

/**
 * A SMIL presentation as a DOM document whose elements are of the SMIL types by their tag:
 * smil/head/layout(root-layout, region...) and smil/body/par(text, img, audio, video, ref...).
 * Its nodes take DOM event listeners.
 */
public class SmilDocumentImpl extends DocumentImpl implements SMILDocument {
    private static final long serialVersionUID = 1L;

    /**
     * Tags not listed become plain SMIL elements. Matching is exact and case-sensitive.
     */
    @Override
    public Element createElement(String tagName) {
        switch (tagName) {
            case "layout":
                return new SmilLayoutElementImpl(this, tagName);
            case "root-layout":
                return new SmilRootLayoutElementImpl(this, tagName);
            case "region":
                return new SmilRegionElementImpl(this, tagName);
            case "par":
                return new SmilParElementImpl(this, tagName);
            case "text":
            case "img":
            case "audio":
            case "video":
            case "ref":
                return new SmilMediaElementImpl(this, tagName);
            default:
                return new SmilElementImpl(this, tagName);
        }
    }

    @Override
    public Element createElementNS(String namespaceURI, String qualifiedName) {
        // The prefix is dropped and the namespace ignored: "smil:par" gives "par". A name with no
        // colon is used whole, because indexOf returns -1.
        return createElement(qualifiedName.substring(qualifiedName.indexOf(':') + 1));
    }

    @Override
    public Element createElementNS(String namespaceURI, String qualifiedName, String localpart) {
        // The namespace is ignored; only the local part picks the type.
        return createElement(localpart);
    }

    /** The first child element of parent with the tag, created and appended if there is none. */
    static Element child(Node parent, String tag) {
        // Compares tag names exactly, so a prefixed or differently cased child is not found, and a
        // second one is appended.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
                return (Element) n;
            }
        }
        // Creating through the owner document gives the new element its SMIL type.
        return (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag));
    }

    /**
     * An empty document gets a "smil" root on first use, so the getters below add elements as they
     * read.
     */
    private Element root() {
        Element root = getDocumentElement();
        return root != null ? root : (Element) appendChild(createElement("smil"));
    }

    @Override
    public SMILLayoutElement getLayout() {
        // On first call this creates head and layout if either is missing.
        return (SMILLayoutElement) child(child(root(), "head"), "layout");
    }

    @Override
    public SMILElement getBody() {
        return (SMILElement) child(root(), "body");
    }

    /** A number of pixels from an attribute ("120", "120px", or "80%" of whole); 0 if it holds none. */
    static int pixels(Element e, String name, int whole) {
        // "120px" becomes "120". A missing attribute reads as "" and gives 0.
        String v = e.getAttribute(name).trim().replace("px", "");
        try {
            // Percentages are rounded: "80%" of 250 is 80 * 250 / 100 = 200, and "33%" of 250 is
            // 82.5, which becomes 83.
            return v.endsWith("%") ? Math.round(Float.parseFloat(v.substring(0, v.length() - 1)) * whole / 100)
                    : Integer.parseInt(v);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static class SmilElementImpl extends ElementImpl implements SMILElement {
        private static final long serialVersionUID = 1L;

        SmilElementImpl(CoreDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        @Override
        public String getId() {
            // "" when the element has no id.
            return getAttribute("id");
        }
    }

    static class SmilLayoutElementImpl extends SmilElementImpl implements SMILLayoutElement {
        private static final long serialVersionUID = 1L;

        SmilLayoutElementImpl(CoreDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        @Override
        public SMILRootLayoutElement getRootLayout() {
            // Creates an empty root-layout if there is none.
            return (SMILRootLayoutElement) child(this, "root-layout");
        }

        @Override
        public NodeList getRegions() {
            // Regions at any depth, as a live list.
            return getElementsByTagName("region");
        }
    }

    static class SmilRootLayoutElementImpl extends SmilElementImpl implements SMILRootLayoutElement {
        private static final long serialVersionUID = 1L;

        SmilRootLayoutElementImpl(CoreDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        @Override
        public int getWidth() {
            // The whole is 0, so a percentage root size reads as 0.
            return pixels(this, "width", 0);
        }

        @Override
        public void setWidth(int width) {
            // Written without a unit; pixels reads both forms.
            setAttribute("width", Integer.toString(width));
        }

        @Override
        public int getHeight() {
            return pixels(this, "height", 0);
        }

        @Override
        public void setHeight(int height) {
            setAttribute("height", Integer.toString(height));
        }
    }

    static class SmilRegionElementImpl extends SmilElementImpl implements SMILRegionElement {
        private static final long serialVersionUID = 1L;

        SmilRegionElementImpl(CoreDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        @Override
        public String getFit() {
            String fit = getAttribute("fit");
            // "hidden" when no fit is given.
            return fit.isEmpty() ? "hidden" : fit;
        }

        /** The root layout, whose size a percentage is of. */
        private SMILRootLayoutElement rootLayout() {
            // Reading a region's position creates head, layout and root-layout if the document
            // lacks them.
            return ((SMILDocument) getOwnerDocument()).getLayout().getRootLayout();
        }

        @Override
        public int getLeft() {
            return pixels(this, "left", rootLayout().getWidth());
        }

        @Override
        public int getTop() {
            return pixels(this, "top", rootLayout().getHeight());
        }

        @Override
        public int getWidth() {
            return pixels(this, "width", rootLayout().getWidth());
        }

        @Override
        public int getHeight() {
            return pixels(this, "height", rootLayout().getHeight());
        }

        @Override
        public String getBackgroundColor() {
            String color = getAttribute("backgroundColor");
            // getAttribute gives "" for a missing attribute, which is reported as null.
            return color.isEmpty() ? null : color;
        }
    }

    static class SmilParElementImpl extends SmilElementImpl implements SMILParElement {
        private static final long serialVersionUID = 1L;

        SmilParElementImpl(CoreDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        /** "dur" in seconds: "5000ms", "5s" or "5"; 0 if it is not set. */
        @Override
        public float getDur() {
            String dur = getAttribute("dur").trim();
            try {
                // "ms" is tested before "s", because "5000ms" also ends with "s"; "5000ms" gives
                // 5.0. An empty value, or any other text that does not parse, gives 0.
                return dur.endsWith("ms") ? Float.parseFloat(dur.substring(0, dur.length() - 2)) / 1000
                        : Float.parseFloat(dur.endsWith("s") ? dur.substring(0, dur.length() - 1) : dur);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public void setDur(float dur) {
            // Stored in whole milliseconds: 2.5 becomes "2500ms", which getDur reads back as 2.5.
            setAttribute("dur", Math.round(dur * 1000) + "ms");
        }

        /** 1 for "freeze", 2 for "auto", else 0 (remove). */
        @Override
        public short getFill() {
            String fill = getAttribute("fill");
            return (short) ("freeze".equals(fill) ? 1 : "auto".equals(fill) ? 2 : 0);
        }
    }

    static class SmilMediaElementImpl extends SmilElementImpl implements SMILMediaElement {
        private static final long serialVersionUID = 1L;

        SmilMediaElementImpl(CoreDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }
    }
}
