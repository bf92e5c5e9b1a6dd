/*
 * Job given to a scope whose context has none.
 */
package unnamed;

public final class DefaultJob extends JobNode {
}
