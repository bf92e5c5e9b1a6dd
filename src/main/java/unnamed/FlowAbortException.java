/*
 * Signals that a flow has been cancelled because no more elements are needed. It carries the
 * FlowCollector owner that raised it.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class FlowAbortException extends CancellationException {

    public final transient kotlinx.coroutines.flow.FlowCollector<?> owner;

    public FlowAbortException(kotlinx.coroutines.flow.FlowCollector<?> owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }

    /**
     * Records an empty stack trace instead of filling one in, which keeps throwing this exception
     * cheap.
     */
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
