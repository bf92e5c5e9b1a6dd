/*
 * Holds an immutable pair of a String key and a Long value, with value-based equality, hashing and
 * a readable toString.
 */
package unnamed;

public final class PreferenceEntry {
   public final String key;
   public final Long value;

   public PreferenceEntry(String key, Long value) {
      this.key = key;
      this.value = value;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof PreferenceEntry)) {
            return false;
         }

         PreferenceEntry entry = (PreferenceEntry) other;
         // Both fields are dereferenced, so a null key or value throws NullPointerException here
         // and in hashCode.
         if (!this.key.equals(entry.key) || !this.value.equals(entry.value)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      // Uses the same two fields that equals compares, so equal entries always hash alike.
      return this.value.hashCode() + this.key.hashCode() * 31;
   }

   @Override
   public String toString() {
      return "Preference(key=" + this.key + ", value=" + this.value + ")";
   }
}
