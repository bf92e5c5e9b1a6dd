/*
 * Kotlin-runtime style helpers. plusContext is element + context for coroutine contexts: the
 * result holds element first and then every element of context, which wins on a shared key.
 */
package unnamed;

public final class KotlinHelpers {

    public static ContextElements plusContext(ContextElement element, ContextElements context) {
        return (ContextElements) context.fold(EmptyContext.instance.plus(element),
                (sum, next) -> ((ContextElements) sum).plus((ContextElement) next));
    }
}
