/*
 * Holds one level's list data and play state, read from and written to a GameRegion XML element
 * made of attributes and an optional RegionBlocking child. parseNode builds an instance from a DOM
 * node, and writeToXml emits only the fields that are non-null, so unset fields stay unset after a
 * round trip. copyFrom fills those gaps from an older instance. The transient fields (icon task,
 * SVG document, brush group and point segments) are runtime-only: Java serialization drops them,
 * so they are null on a deserialized copy until they are set again.
 */
package app.region;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.dravera.belsario.LoadTask;

import app.config.region.RegionBlocking;
import app.drawing.brush.BrushGroup;
import app.game.XmlSerializable;
import app.util.BooleanUtils;
import app.util.StringUtils;
import curve.SegmentList;
import svg.SvgDocument;

/**
 * Один уровень (картинка) игры: данные списка на главном экране и состояние игры.
 * Поддержка сериализации XML; передаётся в игру как Serializable.
 */
public class GameRegion
    implements XmlSerializable, Serializable
{
    /**
     * Tag name that parseNode matches and writeToXml writes.
     */
    public static String elementName = "GameRegion";

    /**
     * Boxed fields: null means the attribute was absent. writeToXml skips such a field and
     * copyFrom may fill it.
     */
    private Integer id;
    private String name;
    private Double sortPos;
    private Boolean visible;
    private Boolean needLoad;
    private RegionGroupList groupList;
    private RegionBlocking blocking;
    private Integer percent;
    private Boolean completed;

    /**
     * Both start at -1, and neither the XML methods nor copyFrom read or write them.
     */
    private int progressIndex = -1;
    private int drawnIndex = -1;

    /**
     * Transient, so these are null after Java deserialization.
     */
    private transient LoadTask iconTask;
    private transient SvgDocument svgDocument;
    private transient BrushGroup brushGroup;
    private transient SegmentList pointSegments;

    public GameRegion() {
    }

    public GameRegion(Integer id, String name, Double sortPos, Boolean visible, RegionGroupList groupList) {
        this.id = id;
        this.name = name;
        this.sortPos = sortPos;
        this.visible = visible;
        this.groupList = groupList;
    }

    //region GETTERS AND SETTERS
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Never null: a missing position sorts as 1, as in RegionGroup.
     */
    public Double getSortPos() {
        return sortPos == null ? 1d : sortPos;
    }

    public boolean isVisible() {
        // A missing visible attribute counts as visible, and only an explicit false hides the
        // level.
        return visible == null || visible;
    }

    public Boolean getNeedLoad() {
        return needLoad;
    }

    public RegionGroupList getGroupList() {
        return groupList;
    }

    /**
     * Never null: a level without a RegionBlocking element is free.
     */
    public RegionBlocking getBlocking() {
        // Created lazily and kept, so once this getter has run, writeToXml emits a RegionBlocking
        // child even for a level that had none.
        if (blocking == null) {
            blocking = new RegionBlocking();
        }
        return blocking;
    }

    public LoadTask getIconTask() {
        return iconTask;
    }

    public void setIconTask(LoadTask iconTask) {
        this.iconTask = iconTask;
    }

    public boolean isCompleted() {
        return BooleanUtils.booleanOrFalse(completed);
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public SvgDocument getSvgDocument() {
        return svgDocument;
    }

    public void setSvgDocument(SvgDocument svgDocument) {
        this.svgDocument = svgDocument;
    }

    public BrushGroup getBrushGroup() {
        return brushGroup;
    }

    public void setBrushGroup(BrushGroup brushGroup) {
        this.brushGroup = brushGroup;
    }

    public SegmentList getPointSegments() {
        return pointSegments;
    }

    public void setPointSegments(SegmentList pointSegments) {
        this.pointSegments = pointSegments;
    }

    public int getProgressIndex() {
        return progressIndex;
    }

    public void setProgressIndex(int progressIndex) {
        this.progressIndex = progressIndex;
    }

    public int getDrawnIndex() {
        return drawnIndex;
    }

    public void setDrawnIndex(int drawnIndex) {
        this.drawnIndex = drawnIndex;
    }
    //endregion

    /**
     * Готовит уровень к показу в списке: пустой список групп вместо отсутствующего.
     */
    public void prepare() {
        if (groupList == null) {
            groupList = new RegionGroupList();
        }
    }

    /**
     * Переносит из старого объекта то, чего нет в новом (файл свойств несёт не все поля).
     * @param old прежний объект с тем же id
     */
    public void copyFrom(GameRegion old) {
        if (old == null) {
            return;
        }
        // Only null fields are filled, so values read from the newer source always win. id, both
        // indexes, the document, the brush group and the segments are never taken from old.
        if (name == null) name = old.name;
        if (sortPos == null) sortPos = old.sortPos;
        if (visible == null) visible = old.visible;
        if (needLoad == null) needLoad = old.needLoad;
        if (groupList == null) groupList = old.groupList;
        if (blocking == null) blocking = old.blocking;
        if (percent == null) percent = old.percent;
        if (completed == null) completed = old.completed;
        // iconTask is transient but is still carried over, so the new object keeps the old
        // object's icon task.
        if (iconTask == null) iconTask = old.iconTask;
    }

    /**
     * Returns null for an element that is not a GameRegion or has no id. Group names come from
     * the "groups" attribute, one RegionGroup per name, "new" and "my" included.
     * The flag is not read: the only caller, RegionList, passes false.
     */
    public static GameRegion parseNode(Node node, boolean withGame) {
        // Matching is by exact node name, so text nodes and elements with other tags yield null.
        if (!elementName.equals(node.getNodeName())) {
            return null;
        }
        GameRegion region = new GameRegion();
        NamedNodeMap attributes = node.getAttributes();

        // Attributes are checked against each known name in turn, and unknown ones are ignored.
        for (int i = 0; i < attributes.getLength(); i++) {
            String attr = attributes.item(i).getNodeName();
            String value = attributes.item(i).getNodeValue();

            if ("id".equals(attr)) region.id = StringUtils.parseIntegerOrNull(value);
            if ("name".equals(attr)) region.name = value;
            if ("sortPos".equals(attr)) region.sortPos = StringUtils.parseDoubleOrNull(value);
            if ("visible".equals(attr)) region.visible = StringUtils.parseBooleanOrNull(value);
            if ("needLoad".equals(attr)) region.needLoad = StringUtils.parseBooleanOrNull(value);
            if ("percent".equals(attr)) region.percent = StringUtils.parseIntegerOrNull(value);
            if ("completed".equals(attr)) region.completed = StringUtils.parseBooleanOrNull(value);
            if ("groups".equals(attr)) {
                region.groupList = new RegionGroupList();
                // A blank name is skipped, but n still counts it, so each kept group gets its
                // position in the split array, not its position among the kept names.
                String[] names = StringUtils.split(value, ',');
                for (int n = 0; n < names.length; n++) {
                    if (StringUtils.isNotBlank(names[n])) {
                        region.groupList.getGroups().add(new RegionGroup(n, names[n].trim(), (double) n));
                    }
                }
            }
        }

        NodeList children = node.getChildNodes();
        // If several RegionBlocking children are present, the last one wins.
        for (int i = 0; i < children.getLength(); i++) {
            if (RegionBlocking.elementName.equals(children.item(i).getNodeName())) {
                region.blocking = RegionBlocking.fromNode(children.item(i));
            }
        }

        // An element without a usable id is dropped, even after its other attributes have been
        // parsed.
        return region.id == null ? null : region;
    }

    @Override
    public void writeToXml(Element parent, Document doc) {
        Element element = doc.createElement(elementName);

        // Absent fields produce no attribute, so parseNode reads them back as null.
        if (id != null) element.setAttribute("id", StringUtils.integerToString(id));
        if (name != null) element.setAttribute("name", name);
        if (sortPos != null) element.setAttribute("sortPos", StringUtils.doubleToString(sortPos));
        if (visible != null) element.setAttribute("visible", StringUtils.booleanToString(visible));
        if (needLoad != null) element.setAttribute("needLoad", StringUtils.booleanToString(needLoad));
        // parseNode rebuilds each group's numbers from its place in this joined value.
        if (groupList != null) element.setAttribute("groups", groupList.joinNames(','));
        if (percent != null) element.setAttribute("percent", StringUtils.integerToString(percent));
        if (completed != null) element.setAttribute("completed", StringUtils.booleanToString(completed));
        // Blocking is written as a child element of this one, where parseNode looks for it.
        if (blocking != null) blocking.writeToXml(element, doc);

        parent.appendChild(element);
    }

    @Override
    public void readFromXml(Element parent) {
    }

    @Override
    public String toString() {
        // Uses the raw sortPos field, not getSortPos, so a missing position is not shown as 1.
        return StringUtils.joinWithBraces(getClass().getSimpleName(),
                "id: " + StringUtils.integerToString(id),
                "name: " + name,
                "sortPos: " + StringUtils.doubleToString(sortPos),
                "groups: " + groupList,
                "percent: " + StringUtils.integerToString(percent),
                "completed: " + StringUtils.booleanToString(completed)
        );
    }
}
