/*
 * Stand-in for the Flutter host context a plugin is created with: a Context wrapper.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

public final class HostContext extends ContextWrapper {
   public HostContext(Context base) {
      super(base);
   }
}
