/*
 * Holds one region's blocking settings (a lock flag, a blocking type and several integer costs)
 * and moves them to and from XML attributes. fromNode starts from a default-constructed instance
 * and overwrites each field whose attribute is present. writeToXml appends a child element that
 * carries only the non-null fields, so a cost left null on write comes back as its constructor
 * default on read. The predicate methods combine the lock flag with the type string to classify
 * the block.
 */
package app.config.region;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.game.XmlSerializable;

import app.util.BooleanUtils;
import app.util.StringUtils;

public class RegionBlocking implements XmlSerializable, Serializable {

    /**
     * Public and directly assignable, so it may hold any letter case; fromNode and writeToXml
     * uppercase it, and isPaymentLock compares ignoring case.
     */
    public String typeBlocking;

    private Boolean lock;
    private Integer cost;
    private Integer costFindNext;
    private Integer costOpenRow;
    private Integer costFindPointNext;

    /**
     * Tag name that writeToXml uses for the appended child element; it is a non-final static, so
     * reassigning it changes the tag for every instance.
     */
    public static String elementName = "RegionBlocking";

    /**
     * Type value that isPaymentLock matches case-insensitively against typeBlocking.
     */
    public static String paymentType = "TYPE_PAYMENT";

    /**
     * Delegates with lock false, so a default instance starts with costFindNext 5, costOpenRow 4,
     * costFindPointNext 5 and a null cost and type.
     */
    public RegionBlocking() {
        this(false, null, null);
    }

    public static RegionBlocking fromNode(Node node){
        // Begins from the defaults, so an absent attribute keeps its default; for example a node
        // with only cost="7" yields lock false, cost 7 and secondary costs 5, 4 and 5.
        RegionBlocking RegionBlocking = new RegionBlocking();
        NamedNodeMap nodeMap = node.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            Node attribute = nodeMap.item(i);
            if ("lock".equals(attribute.getNodeName()) && attribute.getNodeValue() != null) {
                RegionBlocking.lock = StringUtils.parseBooleanOrNull(attribute.getNodeValue());
            }
            if ("typeBlocking".equals(attribute.getNodeName()) && attribute.getNodeValue() != null) {
                // Stored uppercased, the same form writeToXml emits.
                RegionBlocking.typeBlocking = attribute.getNodeValue().toUpperCase();
            }
            if ("cost".equals(attribute.getNodeName()) && attribute.getNodeValue() != null) {
                RegionBlocking.cost = StringUtils.parseIntegerOrNull(attribute.getNodeValue());
            }
            if ("costFindNext".equals(attribute.getNodeName()) && attribute.getNodeValue() != null) {
                RegionBlocking.costFindNext =
                        StringUtils.parseIntegerOrNull(attribute.getNodeValue());
            }
            if ("costOpenRow".equals(attribute.getNodeName()) && attribute.getNodeValue() != null) {
                RegionBlocking.costOpenRow =
                        StringUtils.parseIntegerOrNull(attribute.getNodeValue());
            }
            if ("costFindPointNext".equals(attribute.getNodeName()) && attribute.getNodeValue() != null) {
                RegionBlocking.costFindPointNext =
                    StringUtils.parseIntegerOrNull(attribute.getNodeValue());
            }
        }

        if (RegionBlocking.isValid()) {
            return RegionBlocking;
        } else {
            return null;
        }
    }

    @Override
    public void readFromXml(Element element) {

    }

    @Override
    public void writeToXml(Element element, Document document) {
        // The element is named from the static elementName, not from the given parent.
        Element RegionBlockingElem = document.createElement(RegionBlocking.elementName);
        // Each attribute is written only when its field is non-null; on a later fromNode an
        // omitted secondary cost returns as its default rather than null.
        if (lock != null) RegionBlockingElem.setAttribute("lock", StringUtils.booleanToString(lock));
        if (typeBlocking != null)
            RegionBlockingElem.setAttribute("typeBlocking", typeBlocking.toUpperCase());
        if (cost != null) {
            RegionBlockingElem.setAttribute("cost", StringUtils.integerToString(cost));
        }
        if (costFindNext != null) {
            RegionBlockingElem.setAttribute("costFindNext", StringUtils.integerToString(costFindNext));
        }
        if (costOpenRow != null) {
            RegionBlockingElem.setAttribute("costOpenRow", StringUtils.integerToString(costOpenRow));
        }
        if (costFindPointNext != null) {
            RegionBlockingElem.setAttribute("costFindPointNext", StringUtils.integerToString(costFindPointNext));
        }
        // The new element becomes a child of the given element; the given element's own attributes
        // are not touched.
        element.appendChild(RegionBlockingElem);
    }

    public RegionBlocking(boolean lock, String typeBlocking, Integer cost) {
        // The primitive argument is boxed, so lock is non-null right after construction.
        this.lock = lock;
        this.typeBlocking = typeBlocking;
        this.cost = cost;
        // Both default setters run after the fields are assigned, so the secondary costs always
        // start at 5, 4 and 5 whatever the arguments.
        this.setDefaultCosts();
        this.setDefaultFindPointCost();
    }

    public boolean isValid() {
        return true;
    }

    public Integer getCost() {
        return cost;
    }

    public Integer getCostFindNext() {
        return costFindNext;
    }

    public Integer getCostFindPointNext() {
        return costFindPointNext;
    }

    public Integer getCostOpenRow() {
        return costOpenRow;
    }

    public Boolean getLock() {
        return lock;
    }

    public String getTypeBlocking() {
        return typeBlocking;
    }

    public boolean isLockOnly() {
        // True only when no type is set and the lock is on; a null lock goes through
        // BooleanUtils.booleanOrFalse before the check.
        return getTypeBlocking() == null && BooleanUtils.booleanOrFalse(getLock());
    }

    public boolean isEnabled() {
        return (false);
    }

    public boolean isPaymentLock() {
        // String.equalsIgnoreCase returns false for a null argument, so an unset type never counts
        // as a payment lock.
        return paymentType.equalsIgnoreCase(getTypeBlocking()) && BooleanUtils.booleanOrFalse(getLock());
    }

    public void setDefaultCosts() {
        costFindNext = 5;
        costOpenRow = 4;
    }

    public void setDefaultFindPointCost() {
        costFindPointNext = 5;
    }

    public void setCostFindNext(Integer costFindNext) {
        this.costFindNext = costFindNext;
    }

    public void setCostFindPointNext(Integer costFindPointNext) {
        this.costFindPointNext = costFindPointNext;
    }

    public void setCostOpenRow(Integer costOpenRow) {
        this.costOpenRow = costOpenRow;
    }

    public void setLock(Boolean mLockPayment) {
        this.lock = mLockPayment;
    }

    @Override
    public String toString() {
        return StringUtils.joinWithBraces(
                this.getClass().getSimpleName(),
                "lock: " + StringUtils.booleanToString(lock),
                "typeBlocking" + StringUtils.nullToEmpty(typeBlocking),
                "cost" + StringUtils.integerToString(cost));
    }

}
