/*
 * Provides a process-wide logger whose integer field acts as a minimum priority. Each log method
 * writes to android.util.Log only when the field is at or below that method's level, using Log's
 * priorities 3 debug, 4 info, 5 warn and 6 error. The same field also holds the pending dead-key
 * accent for combineCharacter. createTag builds short prefixed tags.
 */
package unnamed;

import android.util.Log;
import android.view.KeyCharacterMap;

public final class AppLogger {
   public static final Object LOCK = new Object();
   /**
    * Volatile publishes the instance across threads; getInstance still reads and creates it under
    * LOCK.
    */
   public static volatile AppLogger instance;
   public int combiningAccent;

   public AppLogger() {
      this.combiningAccent = 0;
   }

   public AppLogger(int level) {
      this.combiningAccent = level;
   }

   public static AppLogger getInstance() {
      synchronized (LOCK) {
         if (instance == null) {
            // The shared instance starts at DEBUG, so debug and every higher level are logged.
            instance = new AppLogger(Log.DEBUG);
         }
         return instance;
      }
   }

   /**
    * Example: PackageManagerHelper has exactly 20 characters, so cutting at 20 leaves it whole and
    * the tag is WM-PackageManagerHelper, 23 characters, the builder's capacity. Longer names lose
    * everything past the twentieth character.
    */
   public static String createTag(String className) {
      int length = className.length();
      StringBuilder sb = new StringBuilder(23);
      sb.append("WM-");
      if (length >= 20) {
         String sub = className.substring(0, 20);
         sb.append(sub);
      } else {
         sb.append(className);
      }
      return sb.toString();
   }

   public Character combineCharacter(int keyCode) {
      char combined = (char) keyCode;
      int currentAccent = combiningAccent;
      // A set sign bit marks a dead key, as in KeyCharacterMap's combining-accent flag. The accent
      // is stored, or combined with one already pending, and the low 16 bits of the code are still
      // returned.
      if ((KeyCharacterMap.COMBINING_ACCENT & keyCode) != 0) {
         int deadKey = keyCode & KeyCharacterMap.COMBINING_ACCENT_MASK;
         if (currentAccent != 0) {
            combiningAccent = KeyCharacterMap.getDeadChar(currentAccent, deadKey);
         } else {
            combiningAccent = deadKey;
         }
      } else if (currentAccent != 0) {
         // getDeadChar yields 0 when the pair has no composite, and then the plain character is
         // kept; either way the pending accent is cleared. Example: a pending grave accent
         // followed by e returns è.
         int composite = KeyCharacterMap.getDeadChar(currentAccent, keyCode);
         if (composite > 0) {
            combined = (char) composite;
         }
         combiningAccent = 0;
      }
      return Character.valueOf(combined);
   }

   public void debug(String tag, String message) {
      if (combiningAccent <= Log.DEBUG) {
         Log.d(tag, message);
      }
   }

   public void debugWithThrowable(String tag, String message, Throwable throwable) {
      if (combiningAccent <= Log.DEBUG) {
         Log.d(tag, message, throwable);
      }
   }

   public void error(String tag, String message) {
      if (combiningAccent <= Log.ERROR) {
         Log.e(tag, message);
      }
   }

   public void errorWithThrowable(String tag, String message, Throwable throwable) {
      if (combiningAccent <= Log.ERROR) {
         Log.e(tag, message, throwable);
      }
   }

   public void info(String tag, String message) {
      if (combiningAccent <= Log.INFO) {
         Log.i(tag, message);
      }
   }

   public void warn(String tag, String message) {
      if (combiningAccent <= Log.WARN) {
         Log.w(tag, message);
      }
   }
}
