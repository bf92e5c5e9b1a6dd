/*
 * Watches the open permission request and answers it false once it has been open for two minutes
 * without an answer. Re-posts itself on the activity's handler until then.
 */
package unnamed;

import android.os.SystemClock;

import com.mitetia.demo.MainActivity;

public final class PermissionTimeoutRunnable implements Runnable {
   public static final long TIMEOUT_MS = 120000L;
   public final MainActivity activity;

   public PermissionTimeoutRunnable(int type, MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      MethodResult pending = this.activity.pendingPermissionCallback;
      if (pending == null) {
         return;
      }
      if (SystemClock.elapsedRealtime() - this.activity.requestStartedAt >= TIMEOUT_MS) {
         this.activity.pendingPermissionCallback = null;
         this.activity.permissionChecked = true;
         pending.success(Boolean.FALSE);
      } else {
         this.activity.mainHandler.postDelayed(this, 600L);
      }
   }
}
