/*
 * Stand-in for Flutter's FlutterActivity (the Flutter engine is not part of this build). onCreate
 * makes the ChannelMessenger that plays the engine's binary messenger and hands it to
 * configureFlutterEngine, where the app registers its channel handlers.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FlutterActivity extends Activity {
   private ChannelMessenger messenger;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.messenger = new ChannelMessenger();
      this.configureFlutterEngine(this.messenger);
   }

   public void configureFlutterEngine(ChannelMessenger messenger) {
   }

   public ChannelMessenger getMessenger() {
      return this.messenger;
   }
}
