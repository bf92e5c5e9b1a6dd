/*
 * Stand-in for Flutter's FlutterView: a FrameLayout holding the image overlay (d) and the current
 * render surface (e).
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class bc extends FrameLayout {
   public ImageOverlayView d;
   public View e;

   public bc(Context context) {
      super(context);
   }
}
