/*
 * Event loop base: getThread() returns the thread the loop runs on.
 */
package unnamed;

public abstract class EventLoop {
    public abstract Thread getThread();
}
