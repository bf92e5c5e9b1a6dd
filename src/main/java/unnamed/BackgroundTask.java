/*
 * Runs a task on the scan thread and answers its result on the main thread: success with the
 * result, or DEVICE_ERROR with the message when the task throws. Once the activity is destroyed
 * nothing is answered.
 */
package unnamed;

import com.mitetia.demo.MainActivity;

public final class BackgroundTask implements Runnable {
   public final ScanTask task;
   public final MainActivity activity;
   public final MethodResult callback;

   public BackgroundTask(ScanTask task, MainActivity activity, MethodResult callback, int type) {
      this.task = task;
      this.activity = activity;
      this.callback = callback;
   }

   @Override
   public void run() {
      Object result;
      try {
         result = this.task.call();
      } catch (Throwable thrown) {
         answer(this.activity, () -> this.callback.error("DEVICE_ERROR", thrown.getMessage(), null));
         return;
      }
      answer(this.activity, () -> this.callback.success(result));
   }

   /** Runs the reply on the main thread unless the activity is destroyed by then. */
   static void answer(MainActivity activity, Runnable reply) {
      activity.runOnUiThread(() -> {
         if (!activity.lifecycleState.destroyed.get()) {
            reply.run();
         }
      });
   }
}
