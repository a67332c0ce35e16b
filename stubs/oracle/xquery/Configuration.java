/*
 * Stand-in for the engine's configuration: holds the lazy-DOM choice of the shell.
 */
package oracle.xquery;

public class Configuration {

    private boolean lazyDom;

    public void setLazyDom(boolean lazyDom) {
        this.lazyDom = lazyDom;
    }

    public boolean getLazyDom() {
        return lazyDom;
    }
}
