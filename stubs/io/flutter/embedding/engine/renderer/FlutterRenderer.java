/*
 * Stand-in for Flutter's FlutterRenderer: holds the display listeners;
 * removeIsDisplayingFlutterUiListener removes one.
 */
package io.flutter.embedding.engine.renderer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.SurfaceListener;

public class FlutterRenderer {
   public final Set<SurfaceListener> listeners = new CopyOnWriteArraySet<>();

   public void removeIsDisplayingFlutterUiListener(SurfaceListener listener) {
      this.listeners.remove(listener);
   }
}
