/*
 * Stand-in for Flutter's key-event responder callback: told whether the framework handled a key.
 */
package unnamed;

public interface KeyEventResponder {
   void onHandled(boolean handled);
}
