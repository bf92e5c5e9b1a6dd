/*
 * Stand-in for Flutter's reply callback of the key-event channel.
 */
package unnamed;

public interface ReplyHandler {
   void onKeyEventHandled(Object message);
}
