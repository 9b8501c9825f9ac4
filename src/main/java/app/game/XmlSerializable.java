/*
 * Contract for objects that write themselves under, and read themselves from, a DOM element.
 */
package app.game;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface XmlSerializable {
    void writeToXml(Element parent, Document doc);
    void readFromXml(Element parent) throws Exception;
}
