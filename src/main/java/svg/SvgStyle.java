/*
 * Holds the stroke and fill settings read from an SVG inline style attribute. parseStyle splits
 * the text into key-value pairs and keeps only the keys it knows. Fill is also turned into an ARGB
 * colour integer, stroke width and opacity become numbers, and stroke colour, line cap and line
 * join stay as text. The two fill setters keep fillColor and fillColorText in step.
 */
package svg;

import android.graphics.Color;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.util.KeyValue;
import app.util.StringUtils;
import app.game.XmlSerializable;

public class SvgStyle implements XmlSerializable {

    public static String NONE = "none";
    protected static String FILL = "fill";
    protected static String STROKE = "stroke";
    protected static String STROKE_WIDTH = "stroke-width";
    protected static String STROKE_OPACITY = "stroke-opacity";
    protected static String STROKE_LINECAP = "stroke-linecap";
    protected static String STROKE_LINEJOIN = "stroke-linejoin";

    private String strokeLineCap;
	private String strokeLineJoin;
	private Double strokeOpacity;
	/**
	 * Null while no stroke-width pair has been read.
	 */
	private Double strokeWidth;
	private String strokeColorText;
	/**
	 * ARGB value parsed from fillColorText; null for none, for a missing fill, or for text that
	 * Color.parseColor rejects.
	 */
	private Integer fillColor;
	private String fillColorText;

	public SvgStyle() {
		super();
	}

	@Override
	public void writeToXml(Element element, Document document) {
		
	}

	@Override
	public void readFromXml(Element element) {
		
	}
	
	public Integer getFillColor() {
		
		return fillColor;
	}

	/**
	 * Разбираем стиль
	 * 
	 * @param s
	 */
	public void parseStyle(String s) {
		// For fill:#ff0000;stroke-width:2 this gives two pairs. Each known key assigns its field,
		// so a repeated key overwrites the earlier value and unknown keys are ignored.
		List<KeyValue> pairs = StringUtils.splitToKeyValues(s, ';', ':');
        for(KeyValue pair : pairs) {
	        if (FILL.equals(pair.key)) setFillColorText(pair.value);
	        if (STROKE.equals(pair.key)) strokeColorText = pair.value;
	        // The value goes through StringUtils.extractNumber before being parsed as a double.
	        if (STROKE_WIDTH.equals(pair.key)) strokeWidth = StringUtils.parseDoubleOrNull(StringUtils.extractNumber(pair.value));
	        if (STROKE_OPACITY.equals(pair.key)) strokeOpacity = StringUtils.parseDoubleOrNull(StringUtils.extractNumber(pair.value));
	        if (STROKE_LINECAP.equals(pair.key)) strokeLineCap = pair.value;
	        if (STROKE_LINEJOIN.equals(pair.key)) strokeLineJoin = pair.value;
        }
	}

	public void setFillColorText(String fill) {
		this.fillColorText = fill;
		// "none" or null clears the colour; any other text goes to Color.parseColor, and a format
		// it does not know (a gradient url, rgb() or currentColor) leaves no colour either.
		if(fillColorText == null || NONE.equals(fillColorText))
			fillColor = null;
		else
			try {
				fillColor = Color.parseColor(fillColorText);
			} catch (IllegalArgumentException e) {
				fillColor = null;
			}
	}
	
	public void setFillColor(Integer color) {
		this.fillColor = color;
		// The ARGB bits are written unsigned, so an opaque (negative) colour keeps its alpha; null
		// clears the text as well.
		this.fillColorText = color == null ? null : Integer.toHexString(color).toUpperCase();
	}

	@Override
	public String toString() {
		// Opacity is printed under the label strokeAlpha.
		return StringUtils.joinWithBraces(this.getClass().getSimpleName(),
				"fillColor: " + fillColorText,
				"strokeColor: " + strokeColorText,
				"strokeWidth: " + StringUtils.doubleToString(strokeWidth),
				"strokeAlpha: " + StringUtils.doubleToString(strokeOpacity),
				"strokeLineCap: " + strokeLineCap,
				"strokeLineJoin: " + strokeLineJoin
		);
	}
}
