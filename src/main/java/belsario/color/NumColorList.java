package belsario.color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.util.BooleanUtils;
import app.game.XmlSerializable;

/**
 * Список цветовых записей рисунка.
 * Хранит для каждого цвета количество заливок и выбранную запись.
 */
public class NumColorList implements XmlSerializable, Serializable {

    public static String ELEMENT_NAME = "SelectNumColorList";

    /**
     * Holds ColorEntry objects. The methods cast each element to it.
     */
    private List entries; // список записей, на основе которого строится список
    private ColorEntry selected; // выбранный элемент списка

    // создать объект на основе узла из xml-документа
    public static NumColorList fromNode(org.w3c.dom.Node node) {
        NumColorList out = new NumColorList();// элемент по умолчанию
        // A node with any other name gives an empty list, not null, because isValid is always
        // true.
        if (ELEMENT_NAME.equals( node.getNodeName() )) {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if ( (child.getNodeType() == Node.ELEMENT_NODE) &&
                  NumColor.ELEMENT_NAME.equals(child.getNodeName()) ) {
                    ColorEntry numColor = ColorEntry.fromNode(child);
                    // Nodes without both attributes are skipped instead of failing the whole list.
                    if (numColor != null) out.entries.add( numColor );
                }
            }
        }
        if (out.isValid()) return out; else return null;
    }

    @Override
    public void writeToXml(Element element, Document doc) {
        Element numColorList = doc.createElement(ELEMENT_NAME);
        ColorEntry colorEntry;
        for (int i=0; i<entries.size(); i++) {
            colorEntry = (ColorEntry) entries.get(i);
            // Each entry appends its own NumColor child to this element.
            colorEntry.writeToXml(numColorList, doc);
        }
        element.appendChild(numColorList);
    }

    @Override
    public void readFromXml(Element element) {
        // ничего не читает
    }

    /***
     * валидация списка
     * @return всегда true
     */
    public boolean isValid() { return true; }

    public NumColorList() {
        entries = new ArrayList();
        selected = null;
    }

    /***
     * вставить цветовую запись в указанную позицию списка;
     * null не вставляется
     *
     * @param position    позиция, куда вставить
     * @param colorEntry  объект для вставки
     */
    public void insertAt(int position, ColorEntry colorEntry) {
        // A null entry is ignored. An out-of-range position still throws from List.add.
        if (colorEntry != null) {
            entries.add(position, colorEntry);
        }
    }

    /**
     * добавить цвет к цветам рисунка без изменения цели и заливки.
     * Если номера нет в списке, то запись вставляется по порядку цвета,
     * иначе при заданном флаге добавляется еще одна запись в конец списка
     *
     * @param color           добавляемый объект
     * @param fillOneTimeFlag если задано, то добавит запись и при уже имеющемся номере
     */
    public void addColor(NumColor color, boolean fillOneTimeFlag) {
        // Entries without both a color and a number are silently ignored.
        if (color != null && color.hasColorAndNum()) {
            int index = indexOfNum(color.getNum()); // позиция записи с этим номером

            int pos = -1;
            ColorEntry tmpItem;
            // A new number is inserted before the first entry with an equal or larger color, which
            // keeps the colors in ascending order if they already were.
            if (index == -1) { // цвета нет в списке
                ColorEntry newItem = new ColorEntry(color);
                for (int i = 0; i < entries.size(); i++) {
                    tmpItem = (ColorEntry) entries.get(i);
                    // Unboxes both colors, so every stored entry must have a color.
                    if (newItem.getColor() <= tmpItem.getColor()) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) entries.add(pos, newItem);
                else entries.add(newItem);
            } else if (fillOneTimeFlag) { // цвет есть в списке
                ColorEntry newItem = new ColorEntry(color);
                entries.add(newItem);
            }
        }
    }

    /**
     * увеличить цель по заливке цвета на 1 и, при заданном флаге, заливку на 1.
     * Если номера нет в списке, то запись вставляется по порядку номера
     *
     * @param color           цвет с номером
     * @param fillOneTimeFlag если true, то увеличит счетчик заливки этим цветом на 1
     */
    public void addColorCount(NumColor color, Boolean fillOneTimeFlag) {
        if (color != null && color.hasColorAndNum()) {
            int index = indexOfNum(color.getNum()); // позиция записи с этим номером

            int pos = -1;
            ColorEntry tmpItem;
            if (index == -1) { // цвета нет в списке
                ColorEntry newItem = new ColorEntry(color);

                // Progress is raised before the target, so a new entry created with the flag
                // starts complete at 1 of 1.
                if (BooleanUtils.booleanOrFalse(fillOneTimeFlag))
                    newItem.addProgress(); // заполнение цвета на 1 единицу

                newItem.addTarget(); // цель - 1 заливка

                for (int i = 0; i < entries.size(); i++) {
                    tmpItem = (ColorEntry) entries.get(i);
                    // Keeps the list ordered by ascending number. This differs from addColor,
                    // which orders by color.
                    if (newItem.getNum() <= tmpItem.getNum()) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) entries.add(pos, newItem);
                else entries.add(newItem);

            } else { // цвет есть в списке

                // сделать цель по заливке этим цветом на 1 больше
                ((ColorEntry) this.entries.get(index)).addTarget();

                if (BooleanUtils.booleanOrFalse(fillOneTimeFlag))
                    ((ColorEntry) this.entries.get(index)).addProgress();
            }
        }
    }

    /**
     * удалить цвет и сбросить выбранную запись.
     *
     * @param color удаляемый цвет (и номер)
     */
    public void removeColor(NumColor color) {
        if (color != null && color.hasColorAndNum()) {
            // Matches on both color and number, so an entry with the same number but another color
            // stays.
            int idx = indexOfColor(color);
            if (idx != -1) {
                entries.remove(idx);
                // The selection is cleared on any successful removal, even if the removed entry
                // was not the selected one.
                selected = null;
            }
        }
    }

    public void clear() {
        entries.clear();
        selected = null;
    }

    /***
     * средний процент выполнения по всем записям списка
     *
     * @return процент
     */
    public int getAverageProgress() {
        // Each entry adds its truncated percent. Example: 100 and 33 average to 133/2 = 66.
        int out = 0;
        for (int i=0; i<entries.size(); i++) {
            out += ((ColorEntry) entries.get(i)).getPercent();
        }
        // A zero sum returns before dividing, so an empty list gives 0 without dividing by zero.
        if (out > 0) return out / entries.size(); else return 0;
    }

    /***
     * найти первую запись по цвету
     * @param color цвет для поиска
     * @return найденная запись или null
     */
    public ColorEntry findByColor(Integer color) {
        Iterator iterator = entries.iterator();
        ColorEntry cEntry;
        if (color != null) {
            while (iterator.hasNext()) {
                cEntry = (ColorEntry) iterator.next();
                if (color.equals(cEntry.getColor())) {
                    return cEntry;
                }
            }
        }
        return null;
    }

    /**
     * найти первую незаполненную запись
     * @param allProcess если true, то вернуть первую запись независимо от заполнения
     * @return найденная запись или null
     */
    public ColorEntry getFirstPending(boolean allProcess) {

        for (int i = 0; i < entries.size(); i++) {
            // With allProcess true this returns the first entry, or null when the list is empty.
            if (allProcess || !((ColorEntry) entries.get(i)).isComplete()) {
                return (ColorEntry) entries.get(i);
            }
        }
        return null;
    }

    /**
     * поиск позиции записи с тем же цветом и номером
     *
     * @param findColor цвет для поиска (и номер)
     * @return             позиция цвета в таблице или -1
     */
    public int indexOfColor(NumColor findColor) {
        if (findColor != null) {
            for (int i = 0; i < this.entries.size(); i++) {
                // Uses sameColors, so a findColor without both color and number never matches.
                if (findColor.sameColors((NumColor) this.entries.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /***
     * поиск позиции записи по номеру
     *
     * @param number                номер для поиска
     * @return позиция записи в списке или -1
     */
    public int indexOfNum(Integer number) {
        if (number != null) {
            for (int i = 0; i < this.entries.size(); i++) {
                if (number.equals( ((ColorEntry) this.entries.get(i)).getNum() )) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * получить объект в позиции
     *
     * @param index позиция записи
     * @return возвращаемый объект
     */
    public ColorEntry get(int index) {
        return (ColorEntry) this.entries.get(index);
    }

    /** отмеченный цвет
     * @return отмеченная запись
     */
    public ColorEntry getSelected() { return selected; }

    public List getEntries() { return entries; }

    public boolean isEmpty() { return entries.isEmpty(); }

    /***
     * Проверка всех прогресс-баров, заполнен ли массив
     *
     * @return true  если все полные
     */
    public boolean isAllComplete() {
        Iterator iterator = entries.iterator();
        ColorEntry cEntry;
        while (iterator.hasNext()) {
            cEntry = (ColorEntry) iterator.next();
            if (!cEntry.isComplete()) return false;
        }
        return true;
    }

    /***
     * найти следующую после позиции незаполненную запись (по кругу)
     * и сделать ее выбранной
     *
     * @param position нынешняя позиция
     * @return найденная запись или null
     */
    public ColorEntry nextPending(int position) {
        // The search goes forward from just after the given position and then wraps around. The
        // entry at that position is never returned.
        for (int i = position + 1; i < entries.size(); i++) {
            // The selected flag is set only on the found entry. Other entries keep their flags and
            // the selected field is not changed.
            if (!((ColorEntry) entries.get(i)).isComplete()) {
                ((ColorEntry) entries.get(i)).setSelected(true);
                return (ColorEntry) entries.get(i);
            }
        }
        for (int i = 0; i < position; i++) {
            if (!((ColorEntry) entries.get(i)).isComplete()) {
                ((ColorEntry) entries.get(i)).setSelected(true);
                return (ColorEntry) entries.get(i);
            }
        }
        return null;
    }

    /***
     * все прогресс бары списка открытых цветов  = 0
     * все цвета не отмечены (unselected)
     */
    public void resetAll() {
        // Zeroes progress but keeps the targets, so the picture can be filled again.
        selected = null;
        for (int i = 0; i < entries.size(); i++) {
            ((ColorEntry) entries.get(i)).reset();
        }
    }

    /***
     * запомнить выбранную запись
     *
     * @param newSelected для отметки в списке
     */
    public void setSelected(ColorEntry newSelected) {
        this.selected = newSelected;
    }

    public int size() { return entries.size(); }

}
