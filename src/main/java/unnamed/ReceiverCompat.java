/*
 * Registers a receiver for system broadcasts with the export flag that API 33 requires.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverCompat {
   private ReceiverCompat() {
   }

   public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
   }
}
