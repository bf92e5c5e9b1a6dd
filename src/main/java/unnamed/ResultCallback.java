/*
 * Receives a finished operation's state together with its result data.
 */
package unnamed;

public interface ResultCallback {
    public void onResult(ResultState resultState, ResultData result);
}
