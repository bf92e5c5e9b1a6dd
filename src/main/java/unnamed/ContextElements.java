/*
 * Immutable coroutine-context-like set of elements, at most one per ContextKey, in the order they
 * were added. plus returns a new set in which the given element replaces any element with the
 * same key and comes last; fold feeds the elements in order through a Combiner.
 */
package unnamed;

import java.util.ArrayList;

public final class ContextElements {
    private final ContextElement[] elements;

    // Empty set; shared as EmptyContext.instance.
    ContextElements() {
        this(new ContextElement[0]);
    }

    private ContextElements(ContextElement[] elements) {
        this.elements = elements;
    }

    public ContextElement get(ContextKey key) {
        for (ContextElement element : this.elements) {
            if (element.getKey() == key) {
                return element;
            }
        }
        return null;
    }

    public ContextElements plus(ContextElement element) {
        ArrayList<ContextElement> result = new ArrayList<>(this.elements.length + 1);
        for (ContextElement existing : this.elements) {
            if (existing.getKey() != element.getKey()) {
                result.add(existing);
            }
        }
        result.add(element);
        return new ContextElements(result.toArray(new ContextElement[0]));
    }

    public Object fold(Object initial, Combiner op) {
        Object accumulator = initial;
        for (ContextElement element : this.elements) {
            accumulator = op.combine(accumulator, element);
        }
        return accumulator;
    }
}
