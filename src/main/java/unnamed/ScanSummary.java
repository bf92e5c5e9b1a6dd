/*
 * What a finished scan leaves to clear: its bytes and item count for a target type.
 */
package unnamed;

public final class ScanSummary {
   public final long bytes;
   public final String type;
   public final int count;

   public ScanSummary(long bytes, String type, int count) {
      this.bytes = bytes;
      this.type = type;
      this.count = count;
   }
}
