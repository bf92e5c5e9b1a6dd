/*
 * Stand-in for Flutter's message codec type (the JSON codec of the settings channel). Messages
 * travel as objects in this stand-in, so it converts nothing.
 */
package unnamed;

public final class MessageCodec {
}
