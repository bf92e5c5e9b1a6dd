/*
 * A flow collector's side of the context check: the context collection runs in.
 */
package unnamed;

public final class CollectorContextOwner {
    public final ContextElements collectContext;

    public CollectorContextOwner(ContextElements collectContext) {
        this.collectContext = collectContext;
    }
}
