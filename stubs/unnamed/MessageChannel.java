/*
 * Stand-in for Flutter's BasicMessageChannel: a named channel on a messenger with a codec.
 */
package unnamed;

public final class MessageChannel {
   public final ChannelMessenger messenger;
   public final String name;
   public final MessageCodec codec;

   public MessageChannel() {
      this(null, null, null);
   }

   public MessageChannel(ChannelMessenger messenger, String name, MessageCodec codec) {
      this.messenger = messenger;
      this.name = name;
      this.codec = codec;
   }
}
