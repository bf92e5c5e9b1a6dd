/*
 * Sends one scan progress step to the Dart side: the method scanProgress on the channel
 * com.mitetia.demo/progress with kind, progress (0 to 100), label and count. Run on the UI thread.
 */
package unnamed;

import com.mitetia.demo.MainActivity;

public final class ProgressUpdate implements Runnable {
   public final MainActivity activity;
   public final String kind;
   public final int progress;
   public final String label;
   public final int count;

   public ProgressUpdate(MainActivity activity, String kind, int progress, String label, int count) {
      this.activity = activity;
      this.kind = kind;
      this.progress = progress;
      this.label = label;
      this.count = count;
   }

   @Override
   public void run() {
      ChannelMessenger messenger = this.activity.getMessenger();
      if (messenger != null) {
         messenger.invokeMethod("com.mitetia.demo/progress", new MethodCall("scanProgress", MapBuilder.of(
               new Entry("kind", this.kind), new Entry("progress", this.progress),
               new Entry("label", this.label), new Entry("count", this.count))), null);
      }
   }
}
