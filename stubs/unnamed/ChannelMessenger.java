/*
 * Stand-in for Flutter's BinaryMessenger and method channels. It carries MethodCall objects
 * directly, with no binary codec: invokeMethod delivers a call to the handler registered for that
 * channel name. Both the Android side and the Dart side (the README's runner, the tests) use it.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelMessenger {
   private final Map<String, CallHandler> handlers = new ConcurrentHashMap<>();

   public void setMethodCallHandler(String channel, CallHandler handler) {
      if (handler == null) {
         this.handlers.remove(channel);
      } else {
         this.handlers.put(channel, handler);
      }
   }

   /** A call on a channel with no handler is answered notImplemented, as an unhandled channel is. */
   public void invokeMethod(String channel, MethodCall call, MethodResult result) {
      CallHandler handler = this.handlers.get(channel);
      if (handler != null) {
         handler.onMethodCall(call, result);
      } else if (result != null) {
         result.notImplemented();
      }
   }
}
