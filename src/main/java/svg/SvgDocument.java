/*
 * Holds one parsed SVG root: its size attributes and the path and g elements found directly under
 * it, as SvgPath and SvgGroup objects. readFromXml fills it from a DOM element, and the lists are
 * only ever added to, never cleared. Callers get paths through getPathsExcluding, which merges the
 * top-level paths with the paths of each group whose label does not match the one given.
 * countElements and isComplete walk the same two lists.
 */
package svg;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.util.StringUtils;
import app.game.XmlSerializable;

public class SvgDocument implements XmlSerializable, Serializable {

    private List<SvgPath> paths = new ArrayList<>();
    /**
     * Raw list of SvgGroup objects; every reader casts its entries to SvgGroup.
     */
    private List groups = new ArrayList();
    private Double width;
    private Double height;
    private Double viewBoxWidth;
    private Double viewBoxHeight;
    private String version;
    private String id;

    /**
     * Only the text mm is removed, wherever it appears: "210mm" becomes "210", and any other unit
     * suffix reaches parseDoubleOrNull unchanged.
     */
    private String stripUnits(String value) {
        if (value != null) return value
                .replace("mm","");
        return null;
    }

    @Override
    public void writeToXml(Element toElement, Document owner) {

    }

    @Override
    public void readFromXml(Element fromElement) throws Exception {

        // Any other root element leaves the document untouched and raises no error.
        if (!"svg".equals(fromElement.getNodeName())) return;
        NamedNodeMap attrs = fromElement.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            if (StringUtils.equalsNullSafe("width", attr.getNodeName())) {
                width = StringUtils.parseDoubleOrNull(stripUnits(attr.getNodeValue()));
            }
            if (StringUtils.equalsNullSafe("height", attr.getNodeName())) {
                height = StringUtils.parseDoubleOrNull(stripUnits(attr.getNodeValue()));
            }
            if (StringUtils.equalsNullSafe("viewBox", attr.getNodeName())) {
                // viewBox="minX minY width height"
                String[] values = StringUtils.split(attr.getNodeValue(), ' ');
                if (values.length == 4) {
                    viewBoxWidth = StringUtils.parseDoubleOrNull(values[2]);
                    viewBoxHeight = StringUtils.parseDoubleOrNull(values[3]);
                } else {
                    Log.d("SVG", "ERROR: viewBox = " + attr.getNodeValue());
                }
            }
            if (StringUtils.equalsNullSafe("version", attr.getNodeName())) {
                version = attr.getNodeValue();
            }
            if (StringUtils.equalsNullSafe("id", attr.getNodeName())) {
                id = attr.getNodeValue();
            }
        }

        NodeList children = fromElement.getChildNodes();
        // Only direct children named path or g are read; any other node, such as text between
        // elements, is skipped.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && "path".equals(child.getNodeName())) {
                SvgPath path = new SvgPath();
                path.parseElement(child);
                addPath(path);
            }
            if (child.getNodeType() == Node.ELEMENT_NODE && "g".equals(child.getNodeName())) {
                SvgGroup group = new SvgGroup();
                group.parseGroup(child);
                addGroup(group);
            }
        }
    }

    /**
     * Like addPath, this keeps the first parsed group last and inserts later ones before it.
     */
    public void addGroup(SvgGroup group) {
        if (groups.size() > 0) {
            groups.add(groups.size() - 1, group);
        } else {
            groups.add(group);
        }
    }

    /**
     * Each new path goes just before the last one, so the first path added stays at the end:
     * adding A, then B, then C gives [B, C, A].
     */
    public void addPath(SvgPath path) {
        if (getPathCount() > 0) {
            paths.add(getPathCount() - 1, path);
        } else {
            paths.add(path);
        }
    }

    /**
     * Top-level paths add their segment counts, but each group adds just 1, however many paths it
     * holds.
     */
    public int countElements() {
        int count = 0;
        if (paths != null) {
            for (SvgPath path : paths) count += path.getSegmentCount();
        }
        if (groups != null) count += groups.size();

        return count;
    }

    /**
     * Builds a new list on each call: top-level paths first, then group paths in group order. Each
     * group's label is compared with ignoreLabel ignoring case. The local list shadows the field,
     * which is why the field is reached as this.paths.
     */
    public List getPathsExcluding(String ignoreLabel) {
        List paths = new ArrayList();
        if (this.paths != null) paths.addAll(this.paths);
        if (this.groups != null) {
            for (Object g : groups) {
                SvgGroup svgGroup = (SvgGroup) g;
                if (!StringUtils.equalsIgnoreCaseNullSafe(ignoreLabel, svgGroup.getLabel())) {
                    paths.addAll(svgGroup.getPaths());
                }
            }
        }
        return paths;
    }


    public Double getHeight() {
        return height;
    }

    public List getGroups() {
        return groups;
    }

    public List<SvgPath> getPaths() {
        return paths;
    }

    public Double getWidth() {
        return width;
    }

    public int getPathCount() {
        return paths.size();
    }

    /**
     * True only when every top-level path and every path in every group passes isValid, including
     * paths in groups that getPathsExcluding would skip; empty lists give true.
     */
    public boolean isComplete() {
        for (SvgPath path : paths) {
            if (!path.isValid()) return false;
        }

        for (Object g : groups) {
            SvgGroup group = (SvgGroup) g;
            if (!group.allPathsComplete()) return false;
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (id != null) {
            sb.append("Svg id: " + id);
        }
        sb.append("Path: ");
        for (Object path : paths) {
            sb.append(path.toString());
            sb.append("\n");
        }
        sb.append("Groups: ");
        for (Object group : groups) {
            sb.append(group.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
