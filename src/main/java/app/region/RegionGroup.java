/*
 * A named, sortable group of picture tiles that can be written to a RegionGroup XML element and
 * rebuilt from one. writeToXml stores id, name, sortPos and visible as attributes and skips the
 * null ones. parse rebuilds a group from such an element, starting from the defaults of the
 * no-argument constructor. selected is in-memory state only and never reaches the XML.
 */
package app.region;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.game.XmlSerializable;
import app.util.StringUtils;

/**
 * Класс представляет собой группу плиток с картинками.
 * Поддержка сериализации XML.
 *
 */
public class RegionGroup
    implements XmlSerializable, Serializable
{
    private Integer id;
    private String name;
    /**
     * Ordering key read by RegionGroupList.findInsertIndex; lower values come first.
     */
    private Double sortPos;
    private Boolean visible;
    private boolean selected;

    public RegionGroup() {
        // Defaults are no id or name, sortPos 1 and visible true. parse relies on them for missing
        // attributes, so an element written without sortPos reads back with 1.0.
        this(null, null, 1d, true);
    }

    public RegionGroup(Integer id, String name, Double sortPos) {
        this(id, name, sortPos, true);
    }

    public RegionGroup(Integer id, String name, Double sortPos, Boolean visible) {
        this.id = id;
        this.name = name;
        this.sortPos = sortPos;
        this.visible = visible;

        selected = false;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getSortPos() {
        return sortPos;
    }

    public Boolean getVisible() {
        return this.visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public boolean isValid() {
        // A null name still passes; only a missing id or a name equal to the empty string fails.
        return id != null && !"".equals(name);
    }

    @Override
    public void writeToXml(Element parentElement, Document document) {
        Element element = document.createElement("RegionGroup");

        if (id != null) {
            element.setAttribute("id", StringUtils.integerToString(id));
        }

        if (name != null) {
            element.setAttribute("name", name);
        }

        if (sortPos != null) {
            element.setAttribute("sortPos", StringUtils.doubleToString(sortPos));
        }

        if (visible != null) {
            element.setAttribute("visible", StringUtils.booleanToString(visible));
        }

        parentElement.appendChild(element);
    }

    public static RegionGroup parse(Node node) {
        // Because this starts from the defaults, an element with any other node name yields a
        // group with a null id, which isValid rejects, so the method returns null.
        RegionGroup group = new RegionGroup();

        if ("RegionGroup".equals(node.getNodeName()))
        {
            NamedNodeMap attributes = node.getAttributes();

            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);

                if ("id".equals(attribute.getNodeName())) {
                    // Assigns the field directly, since id has no setter; a null id here makes the
                    // group invalid.
                    group.id = StringUtils.parseIntegerOrNull(attribute.getNodeValue());
                }

                if ("name".equals(attribute.getNodeName())) {
                    group.setName(attribute.getNodeValue());
                }

                if ("sortPos".equals(attribute.getNodeName())) {
                    group.sortPos = StringUtils.parseDoubleOrNull(attribute.getNodeValue());
                }

                if ("visible".equals(attribute.getNodeName())) {
                    group.visible = StringUtils.parseBooleanOrNull(attribute.getNodeValue());
                }
            }
        }

        if (group.isValid()) {
            return group;
        }

        return null;
    }

    @Override
    public void readFromXml(Element rootElement) {

    }

    @Override
    public String toString() {
        return StringUtils.joinWithBraces(getClass().getSimpleName(),
                "id: " + StringUtils.integerToString(id),
                "name: " + name,
                "sortPos: " + StringUtils.doubleToString(sortPos),
                "visible: " + StringUtils.booleanToString(visible)
        );
    }
}
