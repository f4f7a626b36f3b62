package com.lge.p2p.msg.dom.smil.parser;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.smil.SMILDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes a SMIL document as XML text (UTF-8), as a message's SMIL part carries it.
 */
public class SmilXmlSerializer {
    /**
     * The stream is flushed but not closed, so it stays open for the caller. Write errors become
     * IllegalStateException.
     */
    public static void serialize(SMILDocument smilDoc, OutputStream out) {
        try {
            Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            write(smilDoc.getDocumentElement(), writer);
            // OutputStreamWriter buffers, so without this, bytes may stay in the writer.
            writer.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Node element, Writer writer) throws IOException {
        writer.write('<' + element.getNodeName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            writer.write(' ' + a.getNodeName() + "=\"" + escape(a.getNodeValue()) + '"');
        }
        boolean empty = true;
        // Only element children are written; text nodes are skipped.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                // The start tag is closed at the first child element, so an element without child
                // elements is written as "<x/>".
                if (empty) {
                    writer.write('>');
                    empty = false;
                }
                write(n, writer);
            }
        }
        writer.write(empty ? "/>" : "</" + element.getNodeName() + '>');
    }

    private static String escape(String value) {
        // "&" goes first so that the entities added after it are not escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
