/*
 * Reports the app cache scan of a junk scan as its first quarter: app position out of total maps
 * onto progress 0 to 25.
 */
package unnamed;

import com.mitetia.demo.MainActivity;

public final class ScanProgressListener {
   public final MainActivity activity;
   public final String kind;

   public ScanProgressListener(MainActivity activity, String kind) {
      this.activity = activity;
      this.kind = kind;
   }

   public void onProgress(int position, int total) {
      this.activity.runOnUiThread(new ProgressUpdate(this.activity, this.kind, 25 * position / total, "\u626b\u63cf\u5e94\u7528\u7f13\u5b58", position));
   }
}
