package de.zalnenia.backend.profiles;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the entries of a profile XML segment.
 */
public class XMLReader {

    private final Document document;

    public XMLReader(String xml) throws Exception {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the text of the first element with that tag, or null when there is none
     */
    public String getEntry(String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        if (nodes.getLength() == 0)
            return null;
        return nodes.item(0).getTextContent().trim();
    }
}
