/*
 * Coroutine runtime helpers. updateThreadContext installs each thread-bound element of a context
 * into its key's ThreadLocal and returns the values it replaced, or noThreadElements when
 * countOrElement says the context has none (0; null means not counted). restoreThreadContext puts
 * those values back. wrap turns a ContextTask into a Runnable WrappedTask.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class RuntimeHelpers {
    public static final Symbol noThreadElements = new Symbol("NO_THREAD_ELEMENTS", 3);

    public static Object updateThreadContext(ContextElements context, Object countOrElement) {
        if (Integer.valueOf(0).equals(countOrElement)) {
            return noThreadElements;
        }
        ArrayList<ContextElement> oldValues = new ArrayList<>();
        context.fold(oldValues, (values, next) -> {
            ContextElement element = (ContextElement) next;
            ThreadLocal<ContextElement> current = element.getKey().current;
            if (current != null) {
                oldValues.add(current.get());
                current.set(element);
            }
            return values;
        });
        return oldValues;
    }

    @SuppressWarnings("unchecked")
    public static void restoreThreadContext(ContextElements context, Object oldValue) {
        if (oldValue == noThreadElements) {
            return;
        }
        List<ContextElement> oldValues = (List<ContextElement>) oldValue;
        context.fold(0, (index, next) -> {
            ThreadLocal<ContextElement> current = ((ContextElement) next).getKey().current;
            if (current == null) {
                return index;
            }
            ContextElement previous = oldValues.get((Integer) index);
            if (previous == null) {
                current.remove();
            } else {
                current.set(previous);
            }
            return (Integer) index + 1;
        });
    }

    public static WrappedTask wrap(ContextTask task) {
        return new WrappedTask(task);
    }
}
