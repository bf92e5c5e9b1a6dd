/*
 * Event loop base: E() returns the thread the loop runs on.
 */
package unnamed;

public abstract class a9 {
    public abstract Thread E();
}
