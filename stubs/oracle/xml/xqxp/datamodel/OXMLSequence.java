/*
 * Stand-in for the engine's sequence: an ordered list of items.
 */
package oracle.xml.xqxp.datamodel;

import java.util.ArrayList;
import java.util.List;

public abstract class OXMLSequence {

    private final List<OXMLItem> items = new ArrayList<>();

    public void appendItem(OXMLItem item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    /** The item at index 0 .. size()-1. */
    public OXMLItem getItem(int index) {
        return items.get(index);
    }
}
