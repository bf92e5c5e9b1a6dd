/*
 * Decides where a block of coroutine work runs.
 */
package unnamed;

public interface Dispatcher {
    void dispatch(Runnable block);
}
