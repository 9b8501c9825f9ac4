package belsario.color;

import java.io.Serializable;

import app.util.StringUtils;

/**
 * Цвет с номером
 * <p>
 * Цвет определяется целочисленным полем "color",
 * номер - целочисленным полем "num"
 */
public class NumColor implements Serializable {

    /**
     * XML element name, also used by ColorEntry when reading and writing single entries.
     */
    public static String ELEMENT_NAME = "NumColor";

    private Integer color;
    private Integer num;

    public NumColor() {
        color = null;
        num = null;
    }

    /**
     * The number comes first and the color second, the reverse of the field order.
     */
    public NumColor(Integer numValue, Integer colorValue) {
        color = colorValue;
        num = numValue;
    }

    public NumColor(NumColor numColor) {
        this.color = numColor.color;
        this.num = numColor.num;
    }

    /**
     * Are color and number same?
     *
     * @param o other number-color object
     * @return true if both are set and color and numbers are equal
     */
    public boolean sameColors(NumColor o) {
        // False when either side lacks a color or a number, even if both sides lack the same one.
        // Calling with null o throws.
        return hasColorAndNum() && o.hasColorAndNum()
                && o.color.equals(this.color) && o.num.equals(this.num);
    }

    public Integer getColor() {
        return color;
    }

    public Integer getNum() {
        return num;
    }

    /**
     * Needed before unboxing or comparing the color and number, as the list methods do.
     */
    public boolean hasColorAndNum() {
        return (color != null && num != null);
    }

    public void setColor(Integer value) {
        this.color = value;
    }

    public void setNum(Integer value) {
        this.num = value;
    }

    @Override
    public String toString() {
        return StringUtils.joinWithBraces(this.getClass().getSimpleName(),
                "color: " + StringUtils.integerToString(color),
                "num: " + StringUtils.integerToString(num));
    }

}
