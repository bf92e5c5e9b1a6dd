/*
 * Stand-in for Flutter's MethodChannel.MethodCallHandler.
 */
package unnamed;

public interface CallHandler {
   void onMethodCall(MethodCall call, MethodResult result);
}
