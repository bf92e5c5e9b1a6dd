/*
 * Stand-in for Flutter's FlutterRenderer: holds the display listeners; c removes one.
 */
package io.flutter.embedding.engine.renderer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.SurfaceListener;

public class e {
   public final Set<SurfaceListener> listeners = new CopyOnWriteArraySet<>();

   public void c(SurfaceListener listener) {
      this.listeners.remove(listener);
   }
}
