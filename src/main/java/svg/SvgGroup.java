/*
 * Models one SVG g element as its inkscape:label plus the path elements directly inside it.
 * parseGroup builds the SvgPath list, and SvgDocument compares the label to decide whether the
 * group's paths are used.
 */
package svg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.util.StringUtils;
import app.game.XmlSerializable;

public class SvgGroup implements XmlSerializable {

    private List<SvgPath> paths = new ArrayList<>();
    /**
     * Starts non-null, and the parsed value passes through nullToEmpty before it is stored.
     */
    private String label = "";

    @Override
    public void writeToXml(Element toElement, Document owner) {

    }

    @Override
    public void readFromXml(Element fromElement) {

    }

    /**
     * Same ordering as SvgDocument.addPath: the first path stays last and later ones are inserted
     * before it, in order.
     */
    public void addPath(SvgPath path) {
        if (getPathCount() > 0) {
            paths.add(getPathCount() - 1, path);
        } else {
            paths.add(path);
        }
    }

    public String getLabel() {
        return label;
    }

    public List<SvgPath> getPaths() {
        return paths;
    }

    public void parseGroup(Node group) throws Exception {
        // A node not named g is ignored, so the group stays empty and keeps its default label.
        if (!"g".equals(group.getNodeName())) return;

        NamedNodeMap attrs = group.getAttributes();
        for(int i = 0; i < attrs.getLength(); i++){
            Node attr = attrs.item(i);
            if (StringUtils.equalsNullSafe("inkscape:label", attr.getNodeName())) {
                label = StringUtils.nullToEmpty(attr.getNodeValue());
            }
        }

        NodeList children = group.getChildNodes();
        // Only direct path children are read; a g nested inside this group is not descended into,
        // so its paths are not collected.
        for(int i = 0; i < children.getLength(); i++){
            Node child = children.item(i);
            if(child.getNodeType() == Node.ELEMENT_NODE && "path".equals(child.getNodeName())){
                SvgPath path = new SvgPath();
                path.parseElement(child);
                addPath(path);
            }
        }
    }

    public int getPathCount() {
        return paths != null ? paths.size() : 0;
    }

    /**
     * An empty group counts as complete.
     */
    public boolean allPathsComplete() {
        if (paths != null) {
            for (SvgPath p : paths) if (!p.isValid()) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Path: ");
        for (Object path : paths) {
            sb.append(path.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
