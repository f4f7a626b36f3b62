package com.lge.p2p.msg.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.p2p.msg.AttachedFileProvider;
import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.mms.pdu.PduBody;
import com.lge.p2p.msg.mms.pdu.PduPart;

import org.w3c.dom.smil.SMILMediaElement;

import java.io.IOException;

/**
 * The model of a SMIL media element: its part found by the element's src, its data kept through
 * AttachedFileProvider under storagePath.
 */
public class MediaModelFactory {
    /**
     * Text keeps its bytes in the model, while the other media are first written under storagePath
     * and then referenced by Uri. Throws MmsException when no part matches src, when storing
     * fails, or when the tag and type are neither text, image, video nor audio.
     */
    public static MediaModel getMediaModel(Context context, SMILMediaElement sme, LayoutModel layouts,
            PduBody pb, String storagePath) throws MmsException, IOException {
        String src = sme.getAttribute("src");
        PduPart part = findPart(pb, src);
        if (part == null) {
            throw new MmsException("No part for " + src);
        }
        // A missing content type becomes "", so the startsWith checks below are simply false.
        String contentType = part.getContentType() == null ? "" : new String(part.getContentType());
        String tag = sme.getTagName();
        RegionModel region = layouts.findRegionById(sme.getAttribute("region"));
        // && binds tighter than ||, so a "text" tag is always text, and a "ref" is text only with
        // a text/ type. This runs before the storage step, so text data is never written out.
        if ("text".equals(tag) || "ref".equals(tag) && contentType.startsWith("text/")) {
            return new TextModel(context, contentType, src, part.getCharset(), part.getData(), region);
        }
        // Skipped when there is no storage path or the part already has a Uri, so a part reached
        // twice is stored once. Without a path, the media below get whatever Uri the part holds,
        // possibly null.
        if (!TextUtils.isEmpty(storagePath) && part.getDataUri() == null) {
            Uri uri = AttachedFileProvider.insertData(context, part.getData(), storagePath, contentType);
            if (uri == null) {
                throw new MmsException("insertData failed. uri is null!!");
            }
            part.setDataUri(uri);
        }
        if ("img".equals(tag) || "ref".equals(tag) && contentType.startsWith("image/")) {
            return new ImageModel(context, contentType, src, part.getDataUri(), region);
        } else if ("video".equals(tag) || "ref".equals(tag) && contentType.startsWith("video/")) {
            return new VideoModel(context, contentType, src, part.getDataUri(), region);
        } else if ("audio".equals(tag) || "ref".equals(tag) && contentType.startsWith("audio/")) {
            return new AudioModel(context, contentType, src, part.getDataUri());
        }
        throw new MmsException("Unsupported media: " + tag + " " + contentType);
    }

    /** The part the src names: "cid:" and its Content-ID, or its location, name or file name. */
    private static PduPart findPart(PduBody pb, String src) {
        for (int i = 0; i < pb.getPartsNum(); i++) {
            PduPart part = pb.getPart(i);
            // A "cid:" src is matched only against the Content-ID, with its 4 characters dropped.
            // Any other src tries location, name, then file name. The first part in body order
            // that matches wins.
            if (src.startsWith("cid:") ? same(part.getContentId(), src.substring(4))
                    : same(part.getContentLocation(), src) || same(part.getName(), src)
                    || same(part.getFilename(), src)) {
                return part;
            }
        }
        return null;
    }

    private static boolean same(byte[] value, String src) {
        if (value == null) {
            return false;
        }
        String v = new String(value);
        // Content-IDs are often written in angle brackets, so a stored "<a1>" matches src "a1".
        return v.equals(src) || ("<" + src + ">").equals(v);
    }
}
