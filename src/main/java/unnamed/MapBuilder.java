/*
 * Builds the insertion-ordered maps that the activity and its jobs answer with.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
   private MapBuilder() {
   }

   /** A LinkedHashMap of the entries in their order; a later entry with the same key wins. */
   public static Map of(Entry... entries) {
      LinkedHashMap map = new LinkedHashMap(capacityFor(entries.length));
      for (Entry entry : entries) {
         map.put(entry.key, entry.value);
      }
      return map;
   }

   /** A HashMap capacity that holds size entries without rehashing at the default load factor. */
   public static int capacityFor(int size) {
      if (size < 3) {
         return size + 1;
      }
      return size < (1 << 30) ? (int) (size / 0.75f + 1.0f) : Integer.MAX_VALUE;
   }
}
