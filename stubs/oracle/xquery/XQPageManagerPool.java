/*
 * Plain stand-in for the engine's pool of lazy-DOM page managers. Paging is accepted but the DOM
 * stays in memory: the pool only hands out named page managers and forgets them on close.
 */
package oracle.xquery;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.scalable.PageManager;

public class XQPageManagerPool {

    private static final XQPageManagerPool instance = new XQPageManagerPool();

    private final Map<String, PageManager> managers = new HashMap<>();
    private Connection connection;

    public static XQPageManagerPool getInstance() {
        return instance;
    }

    public synchronized void setConnection(Connection connection) {
        this.connection = connection;
    }

    public synchronized PageManager getPageManager(String name) {
        return managers.computeIfAbsent(name, PageManager::new);
    }

    public synchronized void close() {
        managers.clear();
    }
}
