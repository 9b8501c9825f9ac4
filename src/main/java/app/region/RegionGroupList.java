/*
 * Holds RegionGroups in ascending sortPos order and moves them to and from XML. addGroup finds the
 * slot with findInsertIndex and inserts there, and readFromXml rebuilds the list through addGroup,
 * so a list read from XML comes out sorted even when the file is not. Name lookups, removal and
 * joining all compare by getName. setGroups and the varargs constructor take groups in the order
 * given and do not sort them.
 */
package app.region;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.game.XmlSerializable;
import app.util.BooleanUtils;
import app.util.StringUtils;

public class RegionGroupList
    implements XmlSerializable, Serializable
{
    public static String FILE_NAME = "region_group_list.xml";

    protected List groups = new ArrayList();

    public RegionGroupList(RegionGroup... groups) {
        for (int i = 0; i < groups.length; i++) {
            this.groups.add(groups[i]);
        }
    }

    public RegionGroupList() {
    }

    public void setGroups(List groups) {
        // Keeps the caller's list object itself, so outside changes to that list show up here.
        this.groups = groups;
    }

    public void addGroup(RegionGroup group) {
        // Повтор имени только выводится в лог, группа всё равно добавляется.
        try {
            checkUniqueName(group);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int index = findInsertIndex(group);

        groups.add(index, group);
    }

    public int countVisible() {
        int count = 0;

        for (RegionGroup group : (List<RegionGroup>)groups) {
            if (BooleanUtils.booleanOrFalse(group.getVisible())) {
                count++;
            }
        }

        return count;
    }

    public RegionGroup findByName(String name) {
        RegionGroup result = null;

        for (RegionGroup group : (List<RegionGroup>)groups) {
            // name must be non-null, since equals is called on it; the first group in list order
            // wins.
            if (name.equals(group.getName())) {
                result = group;
                break;
            }
        }

        return result;
    }

    public List findByNames(String name, char splitter) {
        String[] names = StringUtils.split(name, splitter);
        List result = new ArrayList();

        // Each group is added once per token that equals its name, so repeated tokens add it more
        // than once. Example: "a,b,a" against groups a and c gives [a, a].
        for (RegionGroup group : (List<RegionGroup>)groups) {
            for (String item : names) {
                if (item.equals(group.getName())) {
                    result.add(group);
                }
            }
        }

        return result;
    }

    public RegionGroup getGroup(int pos) {
        RegionGroup result = null;

        // A position past the end gives null; a negative position still throws from List.get.
        if (pos < groups.size()) {
            result = (RegionGroup)groups.get(pos);
        }

        return result;
    }

    public List getGroups() {
        return groups;
    }

    public String joinNames(char splitter) {
        StringBuilder result = new StringBuilder();

        for (RegionGroup group : (List<RegionGroup>)groups) {
            // The separator goes only between names, so groups a and b joined with ',' give "a,b".
            if (result.length() > 0) {
                result.append(splitter);
            }

            result.append(group.getName());
        }

        return result.toString();
    }

    public void removeByName(String name) {
        for (RegionGroup group : (List<RegionGroup>)groups)
        {
            if (group.getName().equals(name)) {
                // The break right after the removal is required: stepping the for-each iterator
                // again after changing the list would throw ConcurrentModificationException.
                groups.remove(group);
                break;
            }
        }
    }

    public void remove(RegionGroup regionGroup) {
        removeByName(regionGroup.getName());
    }

    public int size() {
        return groups.size();
    }

    @Override
    public void writeToXml(Element parentElement, Document document) {

        for (RegionGroup group : (List<RegionGroup>)groups) {
            group.writeToXml(parentElement, document);
        }
    }

    @Override
    public void readFromXml(Element rootElement) {
        // Clears first, so reading replaces the contents. Non-element children such as whitespace
        // text are skipped, and parse drops invalid groups.
        clearGroups();

        NodeList globalList = rootElement.getChildNodes();

        for (int i = 0; i < globalList.getLength(); i++) {
            Node node = globalList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                RegionGroup group = RegionGroup.parse(node);

                if (group != null) {
                    addGroup(group);
                }
            }
        }
    }

    public void clearGroups() {
        groups.clear();
    }

    public int findInsertIndex(RegionGroup group) {
        int pos = 0;

        for (; pos < groups.size(); pos++) {
            // Both sortPos values are unboxed, so a null sortPos throws. The loop stops at the
            // first group whose sortPos is greater or equal, so a new group goes before existing
            // equal ones: inserting sortPos 2 into [1, 2, 2, 5] yields index 1.
            if (group.getSortPos() <= ((RegionGroup)groups.get(pos)).getSortPos()) {
                break;
            }
        }

        return pos;
    }

    public String describe() {
        StringBuilder text = new StringBuilder();

        text.append("\n" + getClass().getSimpleName() + ": \n");

        for (RegionGroup group : (List<RegionGroup>)groups) {
            text.append(StringUtils.spaces(3) + group.toString() + "\n");
        }

        return text.toString();
    }

    public void checkUniqueName(RegionGroup group)
            throws Exception {

        for (RegionGroup item : (List<RegionGroup>)groups) {
            // Throws on the first group with the same name; every stored group's name must be
            // non-null for the comparison.
            if (item.getName().equals(group.getName())) {
                throw new Exception("Такое имя уже существует");
            }
        }

    }

    @Override
    public String toString() {

        StringBuilder itemNames = new StringBuilder();

        for (RegionGroup group : (List<RegionGroup>)groups) {
            if (itemNames.length() > 0) {
                itemNames.append(", ");
            }

            itemNames.append(group.getName());
        }

        // Gives, for example, "{a, b}"; an empty list gives "{}".
        return "{" + itemNames.toString() + "}";
    }
}
