package com.lge.p2p.msg.model;

import android.util.Log;

import com.lge.p2p.msg.dom.smil.SmilDocumentImpl;
import com.lge.p2p.msg.mms.pdu.PduBody;
import com.lge.p2p.msg.mms.pdu.PduPart;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.smil.SMILDocument;
import org.w3c.dom.smil.SMILParElement;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;

/**
 * The SMIL document of a message: read from its application/smil part, or made from its parts
 * when it has none or it does not parse; and made from a slideshow to save it.
 */
public class SmilHelper {
    private static final String TAG = "Mms/smil";

    public static SMILDocument getDocument(PduBody pb) {
        for (int i = 0; i < pb.getPartsNum(); i++) {
            PduPart part = pb.getPart(i);
            if (part.getContentType() != null && "application/smil".equals(new String(part.getContentType()))
                    && part.getData() != null) {
                try {
                    DOMParser parser = new DOMParser();
                    parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                            SmilDocumentImpl.class.getName());
                    parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
                    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    parser.setProperty("http://apache.org/xml/properties/security-manager",
                            new org.apache.xerces.util.SecurityManager());
                    parser.parse(new InputSource(new ByteArrayInputStream(part.getData())));
                    return (SMILDocument) parser.getDocument();
                } catch (Exception e) {
                    Log.e(TAG, "SMIL part does not parse, made from the parts", e);
                }
            }
        }
        return createDocument(pb);
    }

    /** One slide per run of parts, a new one when a slide already has the part's kind of medium. */
    private static SMILDocument createDocument(PduBody pb) {
        SmilDocumentImpl document = new SmilDocumentImpl();
        Element layout = document.getLayout();
        region(layout, "Image", 0, 0, 100, 80);
        region(layout, "Text", 0, 80, 100, 20);
        Element body = document.getBody();
        Element par = null;
        for (int i = 0; i < pb.getPartsNum(); i++) {
            PduPart part = pb.getPart(i);
            String type = part.getContentType() == null ? "" : new String(part.getContentType()).toLowerCase();
            String tag = type.equals("text/plain") ? "text" : type.startsWith("image/") ? "img"
                    : type.startsWith("audio/") ? "audio" : type.startsWith("video/") ? "video" : null;
            if (tag == null) {
                continue;
            }
            if (par == null || par.getElementsByTagName(tag).getLength() > 0) {
                par = (Element) body.appendChild(document.createElement("par"));
                ((SMILParElement) par).setDur(5);
            }
            Element media = (Element) par.appendChild(document.createElement(tag));
            media.setAttribute("src", source(part));
            if (!tag.equals("audio")) {
                media.setAttribute("region", tag.equals("text") ? "Text" : "Image");
            }
        }
        return document;
    }

    private static void region(Element layout, String id, int left, int top, int width, int height) {
        Element r = (Element) layout.appendChild(layout.getOwnerDocument().createElement("region"));
        r.setAttribute("id", id);
        r.setAttribute("left", left + "%");
        r.setAttribute("top", top + "%");
        r.setAttribute("width", width + "%");
        r.setAttribute("height", height + "%");
    }

    /** How a SMIL src names the part: its location, name or file name. */
    static String source(PduPart part) {
        byte[] src = part.getContentLocation() != null ? part.getContentLocation()
                : part.getName() != null ? part.getName() : part.getFilename();
        return src == null ? "" : new String(src);
    }

    public static SMILDocument getDocument(SlideshowModel slideshow) {
        SmilDocumentImpl document = new SmilDocumentImpl();
        LayoutModel layouts = slideshow.getLayout();
        Element layout = document.getLayout();
        if (layouts.getRootLayout() != null) {
            document.getLayout().getRootLayout().setWidth(layouts.getRootLayout().getWidth());
            document.getLayout().getRootLayout().setHeight(layouts.getRootLayout().getHeight());
        }
        for (RegionModel r : layouts.getRegions()) {
            Element e = (Element) layout.appendChild(document.createElement("region"));
            e.setAttribute("id", r.getRegionId());
            e.setAttribute("fit", r.getFit());
            e.setAttribute("left", Integer.toString(r.getLeft()));
            e.setAttribute("top", Integer.toString(r.getTop()));
            e.setAttribute("width", Integer.toString(r.getWidth()));
            e.setAttribute("height", Integer.toString(r.getHeight()));
        }
        Element body = document.getBody();
        for (SlideModel slide : slideshow) {
            SMILParElement par = (SMILParElement) body.appendChild(document.createElement("par"));
            par.setDur(slide.getDuration() / 1000f);
            for (MediaModel media : slide) {
                Element e = (Element) par.appendChild(document.createElement(media.getTag()));
                e.setAttribute("src", media.getSrc());
                if (media instanceof RegionMediaModel && ((RegionMediaModel) media).getRegion() != null) {
                    e.setAttribute("region", ((RegionMediaModel) media).getRegion().getRegionId());
                }
            }
        }
        return document;
    }

    /** Slides and media follow no SMIL playback here: the messages are shown, not played. */
    public static void addParElementEventListeners(EventTarget target, SlideModel slide) {
    }

    public static void addMediaElementEventListeners(EventTarget target, MediaModel media) {
    }
}
