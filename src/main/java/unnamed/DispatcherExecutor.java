/*
 * Executor whose type decides where a Runnable runs. Type 0 hands it to the ioExecutor of
 * AppContainer's delegate. Any other value runs it at once on the calling thread.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DispatcherExecutor implements Executor {
    public final int type;

    public DispatcherExecutor(int type) {
        this.type = type;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.type) {
            case 0:
                AppContainer.getInstance().delegate.ioExecutor.execute(runnable);
                return;
            default:
                runnable.run();
                return;
        }
    }
}
