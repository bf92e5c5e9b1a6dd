/*
 * Acts as a surface listener that tears down the view's image overlay once the surface reports it
 * is displayed. onDisplayed calls renderer.c on itself and runs onDispose. It then detaches the
 * overlay held in view.d, closes that overlay's reader and removes the overlay from the view.
 * onNoLongerDisplayed does nothing.
 */
package unnamed;

public final class SurfaceTeardown implements SurfaceListener {

    public final bc view;
    public final io.flutter.embedding.engine.renderer.e renderer;
    public final CompletionTask onDispose;

    public SurfaceTeardown(bc view, io.flutter.embedding.engine.renderer.e renderer, CompletionTask onDispose) {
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
        renderer.c(this);

        // Run the teardown callback
        onDispose.run();

        // Clean up the overlay view
        if (!(view.e instanceof ImageOverlayView)) {
            // Nothing is torn down when view.e is itself an ImageOverlayView.
            ImageOverlayView capturedSurfaceView = view.d;
            if (capturedSurfaceView != null) {
                capturedSurfaceView.detach();
                ImageOverlayView currentBackground = view.d;
                // view.d is read again after detach and is handled only if still set. Its reader
                // is closed, it is removed from the view, and the field is cleared so that a later
                // call finds nothing to tear down.
                if (currentBackground != null) {
                    currentBackground.reader.close();
                    view.removeView(view.d);
                    view.d = null;
                }
            }
        }
    }
}
