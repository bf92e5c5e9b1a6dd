/*
 * Subclass of a9 whose E() always returns the Thread fixed at construction.
 */
package unnamed;

public final class ThreadEventLoop extends a9 {
    public final Thread thread;

    public ThreadEventLoop(Thread thread) {
        this.thread = thread;
    }

    @Override
    public final Thread E() {
        return this.thread;
    }
}
