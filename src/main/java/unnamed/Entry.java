/*
 * An immutable key and value pair; the building block of MapBuilder.of and the value type of the
 * activity's file-info cache, so two entries are equal when both parts are equal.
 */
package unnamed;

import java.util.Objects;

public final class Entry {
   public final Object key;
   public final Object value;

   public Entry(Object key, Object value) {
      this.key = key;
      this.value = value;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Entry)) {
         return false;
      }
      Entry entry = (Entry) other;
      return Objects.equals(this.key, entry.key) && Objects.equals(this.value, entry.value);
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(this.key) * 31 + Objects.hashCode(this.value);
   }

   @Override
   public String toString() {
      return "(" + this.key + ", " + this.value + ")";
   }
}
