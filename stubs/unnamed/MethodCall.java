/*
 * Stand-in for Flutter's MethodCall: a method name and its arguments, usually a Map.
 */
package unnamed;

import java.util.Map;

public final class MethodCall {
   public final String method;
   public final Object arguments;

   public MethodCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   /** The named argument when the arguments are a Map, otherwise null. */
   public Object argument(String key) {
      return this.arguments instanceof Map ? ((Map) this.arguments).get(key) : null;
   }
}
