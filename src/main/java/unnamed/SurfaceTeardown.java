/*
 * Acts as a surface listener that tears down the view's image overlay once the surface reports it
 * is displayed. onDisplayed calls renderer.removeIsDisplayingFlutterUiListener on itself and runs
 * onDispose. It then detaches the overlay held in view.flutterImageView, closes that overlay's
 * reader and removes the overlay from the view.
 * onNoLongerDisplayed does nothing.
 */
package unnamed;

public final class SurfaceTeardown implements SurfaceListener {

    public final FlutterView view;
    public final io.flutter.embedding.engine.renderer.FlutterRenderer renderer;
    public final CompletionTask onDispose;

    public SurfaceTeardown(FlutterView view, io.flutter.embedding.engine.renderer.FlutterRenderer renderer, CompletionTask onDispose) {
        this.view = view;
        this.renderer = renderer;
        this.onDispose = onDispose;
    }

    // ---------------------------------------------------------------
    // SurfaceListener methods
    // ---------------------------------------------------------------

    @Override
    public final void onNoLongerDisplayed() {
        // no-op
    }

    @Override
    public final void onDisplayed() {
        // Unregister this listener from the renderer
        renderer.removeIsDisplayingFlutterUiListener(this);

        // Run the teardown callback
        onDispose.run();

        // Clean up the overlay view
        if (!(view.renderSurface instanceof ImageOverlayView)) {
            // Nothing is torn down when view.renderSurface is itself an ImageOverlayView.
            ImageOverlayView capturedSurfaceView = view.flutterImageView;
            if (capturedSurfaceView != null) {
                capturedSurfaceView.detach();
                ImageOverlayView currentBackground = view.flutterImageView;
                // view.flutterImageView is read again after detach and is handled only if still set.
                // Its reader is closed, it is removed from the view, and the field is cleared so
                // that a later call finds nothing to tear down.
                if (currentBackground != null) {
                    currentBackground.reader.close();
                    view.removeView(view.flutterImageView);
                    view.flutterImageView = null;
                }
            }
        }
    }
}
