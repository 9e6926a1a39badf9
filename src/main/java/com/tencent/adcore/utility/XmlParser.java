package com.tencent.adcore.utility;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * Reads values out of the ad configuration XML by XPath.
 */
public class XmlParser {
    /** The text of the first node at the path, or null. */
    public static String getNodeTextValue(Document doc, String xpath) {
        ArrayList<String> values = getNodeTextValueList(doc, xpath);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The texts of all nodes at the path, or null when there is no document or no node. */
    public static ArrayList<String> getNodeTextValueList(Document doc, String xpath) {
        if (doc == null || xpath == null) {
            return null;
        }
        try {
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
            if (nodes == null || nodes.getLength() == 0) {
                return null;
            }
            ArrayList<String> values = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                values.add(nodes.item(i).getTextContent());
            }
            return values;
        } catch (Exception e) {
            SLog.e("XmlParser", "getNodeTextValueList " + xpath, e);
            return null;
        }
    }
}
