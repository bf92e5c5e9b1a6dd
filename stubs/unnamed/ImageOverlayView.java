/*
 * Stand-in for Flutter's FlutterImageView: a view drawing from an ImageReader until it is
 * detached from the renderer.
 */
package unnamed;

import android.content.Context;
import android.media.ImageReader;
import android.view.View;

public class ImageOverlayView extends View {
   public final ImageReader reader;
   public boolean attached = true;

   public ImageOverlayView(Context context, ImageReader reader) {
      super(context);
      this.reader = reader;
   }

   public void detach() {
      this.attached = false;
   }
}
