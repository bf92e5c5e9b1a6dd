/*
 * Creates two message channels: one default-constructed, and one on flutter/settings using the
 * shared Prefs.codec.
 */
package unnamed;

public final class SettingsChannel {
   public final MessageChannel defaultChannel;
   public final MessageChannel settingsChannel;

   public SettingsChannel(ChannelMessenger messenger) {
      defaultChannel = new MessageChannel();
      settingsChannel = new MessageChannel(messenger, "flutter/settings", Prefs.codec);
   }
}
