package belsario.color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.util.StringUtils;
import app.game.XmlSerializable;

/**
 *
 * запись по определенному цвету массива заливки раскрашки
 */
 public class ColorEntry extends NumColor implements XmlSerializable {

    /**
     * Incremented once per cell of this color by addTarget.
     */
    private int target; // цель - количество заливок этого цвета в исходном массиве
    /**
     * Reset to 0 by reset and set to target by fillAll.
     */
    private int progress; // прогрес - количество заполненных ячеек разрисованной копии массива
    private boolean selected;

    // создание объекта на основе узла из xml-документа
    public static ColorEntry fromNode(org.w3c.dom.Node node) {
        // Entry with no color or number. reset has already zeroed progress and cleared selection.
        ColorEntry out = new ColorEntry();// элемент по умолчанию, все поля - null
        NamedNodeMap attrs = node.getAttributes();
        int count = 0;
        Node attr;
        for (int i=0; i < attrs.getLength(); i++) {
            attr = attrs.item(i);
            if ("color".equals(attr.getNodeName()) && attr.getNodeValue() != null) {
                // The parsed value can be null if the text is not a number, yet it still counts
                // toward the required two attributes.
                out.setColor( StringUtils.parseIntegerOrNull(attr.getNodeValue()) );
                count++;
            }
            if ("num".equals(attr.getNodeName()) && attr.getNodeValue() != null) {
                out.setNum( StringUtils.parseIntegerOrNull(attr.getNodeValue()) );
                count++;
            }
        }
        // Both "color" and "num" must be present with values. Otherwise null is returned and the
        // caller drops the node.
        if (count == 2) return out; else return null;
    }

    @Override
    public void writeToXml(Element element, Document doc) {
        // Only color and number are written. Target, progress and selection are not saved.
        Element entry = doc.createElement(NumColor.ELEMENT_NAME);
        if (getColor() != null) entry.setAttribute("color", StringUtils.integerToString(getColor()));
        if (getNum() != null) entry.setAttribute("num", StringUtils.integerToString(getNum()));
        element.appendChild(entry);
    }

    @Override
    public void readFromXml(Element element) {
        // ничего не читает
    }

    /**
     * полное количество заливок цвета в исходном массиве
     * @return цель - количество заливок этого цвета в исходном массиве
     */
    public int getTarget() { return target; }

    /**
     * количество заливок цвета в рабочей копии массива
     * @return progress - количество заполненных ячеек разрисованной копии массива
     */
    public int getProgress() { return progress; }

    /**
     * процент выполнения работы по данному цвету
     *
     * @return выполнено процентов
     */
    public int getPercent() {
        // This check comes first, so a target of 0 counts as complete and gives 100.
        if (isComplete()) return 100; // если цвет полностью заполнен
        else {
            if (target > 0) {
                // This is integer division before the round, so the result is truncated. Example:
                // progress 1, target 3 gives 100/3 = 33.
                return Math.round( progress * 100 / target );
            } else return 0;
        }
    }

    /***
     * добавить заливу ячейки этим цветом
     */
    public void addTarget() { target += 1; }

    /***
     * increment progress of color entry by 1
     */
    public void addProgress() { progress += 1; }

    /***
     * take back one cell's progress (an undone fill)
     */
    public void removeProgress() { progress -= 1; }

    /**
     * Progress above the target also counts as complete.
     */
    public boolean isComplete() { return progress >= target; }

    public boolean isSelected() { return selected; }

    public void reset() {
        this.progress = 0;
        this.selected = false;
    }

    public void fillAll() {
        this.progress = this.target;
    }

    public void setSelected(boolean value) { this.selected = value; }

    public ColorEntry() {
        this(null, null);
    }

    public ColorEntry(NumColor numColor) {
        this(numColor.getNum(), numColor.getColor());
    }

    public ColorEntry(Integer num, Integer color) {
        super(num, color);
        reset();
    }
}
