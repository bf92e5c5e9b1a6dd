/*
 * A battery threshold of the notification config: crossing percent in the given direction
 * ("below" or "above") sends a reminder of type id with the template as its scene.
 */
package unnamed;

public final class BatteryRule {
   public final String id;
   public final String direction;
   public final int percent;
   public final String template;

   public BatteryRule(String id, String direction, int percent, String template) {
      this.id = id;
      this.direction = direction;
      this.percent = percent;
      this.template = template;
   }
}
