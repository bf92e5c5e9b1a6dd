/*
 * Stand-in for Flutter's FlutterUiDisplayListener.
 */
package unnamed;

public interface SurfaceListener {
   void onDisplayed();

   void onNoLongerDisplayed();
}
