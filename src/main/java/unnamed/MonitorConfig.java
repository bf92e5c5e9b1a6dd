/*
 * The notification config loaded from assets/toomclean_notification_config.json by
 * CleanupUtils.loadNotificationConfig, which validates every field before building it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MonitorConfig {
   public final boolean enabled;
   /**
    * Period in seconds between task reminder checks by ScheduledTask type 1, which reschedules
    * itself after timerSeconds * 1000L ms, so 60 means every 60000 ms.
    */
   public final long timerSeconds;
   public final long minimumGapSeconds;
   public final boolean skipWhenLocked;
   public final int dailyLimit;
   public final long typeCooldownSeconds;
   public final long clickCooldownSeconds;
   /** Reminder type to "off", "rotate" or a template id. */
   public final Map scenePlans;
   public final List rotateTools;
   public final ArrayList batteryThresholds;
   /**
    * Delay after a task's scan_at before sendTaskReminder may remind of it; scan_at 1000000 ms
    * with 30 here gives dueAt 1030000 ms.
    */
   public final long reminderDelaySeconds;
   /**
    * Age after scan_at at which sendTaskReminder removes the stored task instead of reminding; 24
    * hours is 86400000 ms.
    */
   public final long reminderTtlHours;
   /**
    * sendTaskReminder stops once the task's sent count reaches this, so 0 means no reminder is
    * sent.
    */
   public final int perTaskLimit;
   /**
    * Priority window past the due time: taskPriorityUntil is raised to at least dueAt plus this
    * times 1000 ms.
    */
   public final long prioritySeconds;
   public final long resultTtlSeconds;
   /**
    * Period of the reminder opportunity; ScheduledTask type 2 and MediaObserver both post the next
    * run this many seconds, as milliseconds, later.
    */
   public final long intervalSeconds;
   public final boolean motion;
   public final int dailyCap;
   public final int weeklyCap;
   public final long featureCooldownSeconds;
   public final boolean reachRequireUnlocked;
   public final boolean suppressLandscape;
   public final int quietStart;
   public final int quietEnd;
   public final long apkMinBytes;

   /**
    * Stores each argument as given in its same-named final field, so a changed setting needs a new
    * instance.
    */
   public MonitorConfig(boolean enabled, long timerSeconds, long minimumGapSeconds, boolean skipWhenLocked, int dailyLimit,
         long typeCooldownSeconds, long clickCooldownSeconds, Map scenePlans, List rotateTools, ArrayList batteryThresholds,
         long reminderDelaySeconds, long reminderTtlHours, int perTaskLimit, long prioritySeconds, long resultTtlSeconds,
         long intervalSeconds, boolean motion, int dailyCap, int weeklyCap, long featureCooldownSeconds,
         boolean reachRequireUnlocked, boolean suppressLandscape, int quietStart, int quietEnd, long apkMinBytes) {
      this.enabled = enabled;
      this.timerSeconds = timerSeconds;
      this.minimumGapSeconds = minimumGapSeconds;
      this.skipWhenLocked = skipWhenLocked;
      this.dailyLimit = dailyLimit;
      this.typeCooldownSeconds = typeCooldownSeconds;
      this.clickCooldownSeconds = clickCooldownSeconds;
      this.scenePlans = scenePlans;
      this.rotateTools = rotateTools;
      this.batteryThresholds = batteryThresholds;
      this.reminderDelaySeconds = reminderDelaySeconds;
      this.reminderTtlHours = reminderTtlHours;
      this.perTaskLimit = perTaskLimit;
      this.prioritySeconds = prioritySeconds;
      this.resultTtlSeconds = resultTtlSeconds;
      this.intervalSeconds = intervalSeconds;
      this.motion = motion;
      this.dailyCap = dailyCap;
      this.weeklyCap = weeklyCap;
      this.featureCooldownSeconds = featureCooldownSeconds;
      this.reachRequireUnlocked = reachRequireUnlocked;
      this.suppressLandscape = suppressLandscape;
      this.quietStart = quietStart;
      this.quietEnd = quietEnd;
      this.apkMinBytes = apkMinBytes;
   }
}
