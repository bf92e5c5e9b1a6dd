/*
 * The scan targets whose results CleanupNotifications.recordScanResult keeps as facts and tasks.
 */
package unnamed;

import java.util.List;

public final class ScanTargets {
   public static final List<String> types = List.of("junk", "screenshots", "images", "videos", "apks", "large",
         "duplicatePhotos", "appCache", "downloads");

   private ScanTargets() {
   }
}
