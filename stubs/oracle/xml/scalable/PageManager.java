/*
 * Plain stand-in for the lazy-DOM page manager. Lazy DOM paging is accepted but not done here:
 * the DOM is always built in memory, so a page manager holds nothing.
 */
package oracle.xml.scalable;

public class PageManager {

    private final String name;

    public PageManager(String name) {
        this.name = name;
    }
}
