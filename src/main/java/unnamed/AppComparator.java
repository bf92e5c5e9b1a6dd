/*
 * The sort orders of the activity's lists, chosen by type: 0 apps by sort name; 1 cache entries by
 * size, largest first; 2 network apps by total, largest first; 3 duplicate groups (hash to files)
 * by file size, largest first; 4 files oldest modified first; 5 files by size, largest first;
 * 6 usage entries by foreground time, longest first; 7 notifications by time, newest first.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class AppComparator implements Comparator {
   public final int type;

   public AppComparator(int type) {
      this.type = type;
   }

   @Override
   public int compare(Object first, Object second) {
      switch (this.type) {
         case 0:
            return ((String) ((Map) first).get("sortName")).compareToIgnoreCase((String) ((Map) second).get("sortName"));
         case 1:
            return Long.compare(number(second, "size"), number(first, "size"));
         case 2:
            return Long.compare(number(second, "total"), number(first, "total"));
         case 3:
            return Long.compare(groupFileSize(second), groupFileSize(first));
         case 4:
            return Long.compare(((File) first).lastModified(), ((File) second).lastModified());
         case 5:
            return Long.compare(((File) second).length(), ((File) first).length());
         case 6:
            return Long.compare(number(second, "foregroundTime"), number(first, "foregroundTime"));
         default:
            return Long.compare(number(second, "time"), number(first, "time"));
      }
   }

   private static long number(Object map, String key) {
      return ((Number) ((Map) map).get(key)).longValue();
   }

   // The files of a group share their content, so the first file's size is the group's file size.
   private static long groupFileSize(Object group) {
      return ((File) ((List) ((Map.Entry) group).getValue()).get(0)).length();
   }
}
