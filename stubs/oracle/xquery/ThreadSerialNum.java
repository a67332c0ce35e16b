/*
 * Stand-in for the engine's serial numbers: each call gives the next number of this process.
 */
package oracle.xquery;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadSerialNum {

    private static final AtomicInteger next = new AtomicInteger();

    public static int getNextNum() {
        return next.incrementAndGet();
    }
}
