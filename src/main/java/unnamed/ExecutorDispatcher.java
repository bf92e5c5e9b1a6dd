/*
 * Dispatcher that hands every block to an Executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorDispatcher implements Dispatcher {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void dispatch(Runnable block) {
        this.executor.execute(block);
    }
}
