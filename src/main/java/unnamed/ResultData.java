/*
 * Result data of a finished operation, as passed to ResultCallback.
 */
package unnamed;

public final class ResultData {
}
