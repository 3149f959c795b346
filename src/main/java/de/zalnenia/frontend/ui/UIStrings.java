/*
 * Holds the root element of a language XML file from the assets and looks up UI strings in it.
 * setLanguage must succeed once before getString is used. getString searches the root's direct
 * children for an element with the given name and returns its text, or null when none matches.
 */
package de.zalnenia.frontend.ui;

import android.app.Activity;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class UIStrings {
    private static final String PATH = "language";

    public static final String HELLOWORLD = "hello_world";
    public static final String ENG = "eng.xml";
    public static final String GER = "ger.xml";
    public static final String XXX = "x";

    private static Node node;

    /**
     * Lang is a file name such as ENG or GER and is read from language/<Lang> in the assets. Any
     * exception is caught and ignored, so the previously loaded root stays in place.
     */
    public static void setLanguage(String Lang, Activity activity){
        try {
            InputStream stream = activity.getAssets().open(PATH + "/" + Lang);

            Document doc;
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(stream);
            } finally {
                stream.close();
            }

            node = doc.getDocumentElement();
            node.normalize();
        } catch (Exception ex){
        }
    }

    public static String getString(String name){
        for(int i = 0; i < node.getChildNodes().getLength(); i++){
            Node tmpNode = node.getChildNodes().item(i);
            if(tmpNode.getNodeName().equals(name)){
                return tmpNode.getTextContent();
            }
        }
        return null;
    }

}
