package app.util;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML utilities.
 */
public abstract class XmlUtils {

    /**
     * @param nodes         All elements.
     * @param tag           The tag to find.
     * @param attributeName The value of the "name" attribute to match.
     * @return The "value" attribute of the last match or null if not found.
     */
    public static String findValueByNameAttribute(NodeList nodes, String tag, String attributeName) {
        // Keeps scanning after a match so the last match wins; blank values are ignored.
        String result = null;
        if (nodes != null && StringUtils.isNotBlank(tag) && StringUtils.isNotBlank(attributeName)) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // Process each Elements
                    if (tag.equalsIgnoreCase(node.getNodeName())) {
                        NamedNodeMap attribs = node.getAttributes();
                        if (attribs != null && attribs.getNamedItem("name") != null
                                && StringUtils.equalsNullSafe(attribs.getNamedItem("name").getNodeValue(), attributeName)) {
                            Node n = attribs.getNamedItem("value");
                            if (n != null && StringUtils.isNotBlank(n.getNodeValue()))
                                result = n.getNodeValue();
                        }
                    }
                }
            }
        }
        return result;
    }

}
