package com.lge.p2p.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.msg.mms.pdu.EncodedStringValue;
import com.lge.p2p.msg.mms.pdu.PduBody;
import com.lge.p2p.msg.mms.pdu.PduComposer;
import com.lge.p2p.msg.mms.pdu.RetrieveConf;
import com.lge.p2p.msg.model.SlideModel;
import com.lge.p2p.msg.popup.MsgPopupContent;

import org.junit.Test;

import java.io.InputStream;

/** The rules an MMS from the phone is read by on the tablet: its text in the charset of its part, its picture
 *  found by the reference of its SMIL. */
public class MmsTest extends MsgTestCase {
    MsgPopupContent read(byte[] pdu) throws Exception {
        // Fixed sender and time; 1700000000000 is in milliseconds.
        return new MsgPopupContent(app, "mms", "1", "+15551234567", "Anna", pdu, 1700000000000L, "US");
    }

    @Test
    public void aTextIsReadInTheCharsetOfItsPart() throws Exception {
        // The app as tablet, the side that reads the MMS.
        app = AndroidHost.start(true);
        // Each text has characters outside ASCII, so a wrong charset changes it.
        String[][] texts = {{"iso-8859-1", "Café à midi"}, {"shift_JIS", "昼食は正午に"}, {"iso-8859-7", "Καλημέρα"}};
        for (String[] t : texts) {
            // The charset is the failure message, naming the case that broke.
            assertEquals(t[0], t[1], read(mms("Lunch", t[1], t[0], png(4, 3))).getBody());
        }
    }

    @Test
    public void aPictureIsFoundByTheSmilReferenceAndKeptForTheViewer() throws Exception {
        app = AndroidHost.start(true);
        byte[] photo = png(40, 30);
        RetrieveConf conf = new RetrieveConf();
        conf.setTransactionId("T2".getBytes());
        conf.setMmsVersion(18);
        // PDU dates are in seconds, unlike the milliseconds passed to read.
        conf.setDate(1700000000L);
        conf.setFrom(new EncodedStringValue("+15551234567"));
        conf.setContentType("application/vnd.wap.multipart.related".getBytes());
        PduBody body = new PduBody();
        body.addPart(part("application/smil", "smil.xml", ("<smil><head><layout><root-layout width=\"320\" height=\"480\"/>"
                + "<region id=\"Text\" top=\"0\" height=\"20%\"/><region id=\"Image\" top=\"20%\" height=\"80%\"/></layout></head>"
                + "<body><par dur=\"4s\"><img src=\"cid:pic1\" region=\"Image\"/><text src=\"hi.txt\" region=\"Text\"/></par>"
                + "</body></smil>").getBytes()));
        body.addPart(part("image/png", "IMG_0001.png", photo)); // named otherwise than its reference
        // The Content-ID in angle brackets is what the SMIL's "cid:pic1" refers to.
        body.getPart(1).setContentId("<pic1>".getBytes());
        // The text is found by its name, which the SMIL's src gives as is.
        body.addPart(part("text/plain", "hi.txt", "Hi".getBytes()));
        conf.setBody(body);
        SlideModel slide = read(new PduComposer(app, conf).make()).mSlideshow.get(0);
        assertEquals("Hi", slide.getText().getText());
        // 40 is the width given to png, so this is the referenced picture decoded.
        assertEquals(40, slide.getImage().getBitmap().getWidth());
        // The picture is kept under a URI the viewer can open, with its bytes unchanged.
        try (InputStream in = app.getContentResolver().openInputStream(slide.getImage().getUri())) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }
}
