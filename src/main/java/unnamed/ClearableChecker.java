/*
 * Decides whether a file may be offered for deletion: a regular file inside external storage, but
 * not inside another app's Android/data or Android/obb folder.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class ClearableChecker {
   public boolean isClearable(File file) {
      try {
         if (!file.isFile()) {
            return false;
         }
         String root = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
         String path = file.getCanonicalPath();
         if (!path.startsWith(root)) {
            return false;
         }
         String relative = path.substring(root.length()).toLowerCase(Locale.ROOT);
         return !relative.startsWith("android/data/") && !relative.startsWith("android/obb/");
      } catch (IOException e) {
         return false;
      }
   }
}
