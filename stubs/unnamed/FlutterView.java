/*
 * Stand-in for Flutter's FlutterView: a FrameLayout holding the image overlay (flutterImageView)
 * and the current render surface (renderSurface).
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class FlutterView extends FrameLayout {
   public ImageOverlayView flutterImageView;
   public View renderSurface;

   public FlutterView(Context context) {
      super(context);
   }
}
