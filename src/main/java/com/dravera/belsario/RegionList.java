package com.dravera.belsario;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.game.XmlSerializable;
import app.region.GameRegion;
import app.util.StringUtils;

/**
 * Regions kept in ascending sortPos order. The raw list holds only GameRegion objects, which every
 * accessor casts to.
 */
public class RegionList implements XmlSerializable {
    public static String regionListFileName = "game_region_list.xml";
    public static String userRegionListFileName = "game_region_user_list.xml";

    protected List items = new ArrayList();

    /**
     * Merges rather than replaces: entries with a known id are updated, new ones are added, and
     * regions missing from the XML stay in the list.
     */
    @Override
    public void readFromXml(Element root) {

        GameRegion next = null;
        Integer index = null;
        NodeList children = root.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            // Text, whitespace and comment nodes are skipped; children that parse to null are
            // ignored.
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                next = GameRegion.parseNode(n, false);

                // Обновить существующий узел, если он доступен?
                if(next != null) {
                    // Проверьте, есть ли у нас такой тип.
                    index = indexOfId(next.getId());
                    if (index != null) {
                        replaceItem(index, next);
                    } else {
                        addItem(next);
                    }
                }

            }
        }
    }

    @Override
    public void writeToXml(Element root, Document doc) {
        for(Object r : getItems()) {
            ((GameRegion)r).writeToXml(root, doc);
        }
    }

    /**
     * Hook exceptions are printed and swallowed, so the item is inserted even when onItemAdded
     * fails; the hook runs before the insertion.
     */
    public void addItem(GameRegion item){

        try {
            onItemAdded(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.items.add(this.findInsertIndex(item), item);
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Поиск места где находится объект в массиве, и возврат голого(Integer) индекса места
     * @param id идентификатор региона
     * @return какой индекс в массиве установлен для GameRegion
     */
    public Integer indexOfId(Integer id) {
        // A null id never matches, so a region without an id is always added as new.
        if (id == null) {
            return null;
        } else {
            for(int i = 0; i < this.items.size(); ++i) {
                GameRegion item = (GameRegion)this.items.get(i);
                if (id.equals(item.getId())) {
                    return i;
                }
            }

            return null;
        }
    }

    /**
     * Gets item by position
     *
     * @return item or null if the position is past the end of the list
     */
    public GameRegion getItem(int position){
        // A negative position is not checked here; the list then throws IndexOutOfBoundsException.
        if (position < items.size()) {
            return (GameRegion)items.get(position);
        }

        return null;
    }

    /**
     * Returns the live list; changes made through it bypass the sortPos ordering.
     */
    public List getItems() {
        return this.items;
    }

    /**
     * Заменить найденные по индексу данные, новыми данными
     * @param index куда нужно записать новые данные - индекс
     * @param item объект с новыми данными
     */
    public void replaceItem(int index, GameRegion item) {
        // index must be valid. The old entry is removed and the new item inserted again by
        // sortPos, because the new data may move it.
        item.copyFrom((GameRegion)this.items.get(index));

        this.items.remove(index);
        this.items.add(this.findInsertIndex(item), item);
    }

    /**
     * @return размер списка
     */
    public int size(){
        return items.size();
    }

    /**
     * Находит индекс вставки, сохраняющий порядок по позиции сортировки.
     * @param item вставляемый регион
     * @return индекс вставки
     */
    public int findInsertIndex(GameRegion item) {
        int i;
        // Stops at the first item whose sortPos is not lower, so equal values go in front of
        // existing ones; for sortPos 1, 3, 3, 5 a new 3 gets index 1.
        for(i = 0; i < this.items.size() && !(item.getSortPos() <= ((GameRegion)this.items.get(i)).getSortPos()); ++i) {
            ;
        }

        return i;
    }

    public String toDebugString() {
        StringBuilder b = new StringBuilder();
        b.append("\n" + this.getClass().getSimpleName() + ": \n");
        Iterator iterator = this.getItems().iterator();

        while(iterator.hasNext()) {
            GameRegion item = (GameRegion)iterator.next();
            b.append(StringUtils.spaces(3) + item.toString() + "\n");
        }

        return b.toString();
    }

    public void onItemAdded(GameRegion item) {
    }

    /**
     * Представление в виде строки.
     *
     * @return info
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        // Each region's text is preceded by one space, so a non-empty result starts with a space.
        for(Iterator iterator = this.getItems().iterator(); iterator.hasNext(); b.append(" " + ((GameRegion)iterator.next()).toString())) {
            ;
        }

        return b.toString();
    }
}
