/*
 * Process-wide holder of the app's executors, created on first getInstance. delegate is the
 * container whose executors are used: the instance itself by default, replaceable (for example by
 * tests) with another container.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AppContainer {
    private static volatile AppContainer instance;

    public final Executor ioExecutor;
    public volatile AppContainer delegate = this;

    public AppContainer(Executor ioExecutor) {
        this.ioExecutor = ioExecutor;
    }

    public static AppContainer getInstance() {
        if (instance == null) {
            synchronized (AppContainer.class) {
                if (instance == null) {
                    instance = new AppContainer(Executors.newFixedThreadPool(4, runnable -> {
                        Thread thread = new Thread(runnable, "app_io");
                        thread.setDaemon(true);
                        return thread;
                    }));
                }
            }
        }
        return instance;
    }
}
