/*
 * Queries a package's storage stats on the default storage volume.
 */
package unnamed;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import java.io.IOException;

public final class StorageStatsQuery {
   private StorageStatsQuery() {
   }

   /**
    * Asks for the package's stats for the given user on the default internal volume, UUID_DEFAULT.
    * An uninstalled package makes StorageStatsManager throw NameNotFoundException, which, like
    * IOException, passes straight to the caller.
    */
   public static StorageStats queryStats(StorageStatsManager manager, String packageName, UserHandle user)
         throws PackageManager.NameNotFoundException, IOException {
      return manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, user);
   }
}
