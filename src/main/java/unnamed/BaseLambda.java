/*
 * Base of two-argument lambda classes: subclasses implement invoke, and combine calls it, so a
 * subclass that also implements Combiner can be passed to ContextElements.fold.
 */
package unnamed;

public abstract class BaseLambda {
    public final int arity;

    protected BaseLambda(int arity) {
        this.arity = arity;
    }

    public abstract Object invoke(Object first, Object second);

    public Object combine(Object first, Object second) {
        return invoke(first, second);
    }
}
