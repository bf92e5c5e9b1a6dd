/*
 * Subclass of EventLoop whose getThread() always returns the Thread fixed at construction.
 */
package unnamed;

public final class ThreadEventLoop extends EventLoop {
    public final Thread thread;

    public ThreadEventLoop(Thread thread) {
        this.thread = thread;
    }

    @Override
    public final Thread getThread() {
        return this.thread;
    }
}
