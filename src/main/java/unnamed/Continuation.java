/*
 * A suspended computation that can be resumed once with its outcome. resumeWith takes either the
 * plain result value or a ResultFailure carrying the exception the computation failed with.
 */
package unnamed;

public interface Continuation {
    ContextElements getContext();

    void resumeWith(Object result);
}
