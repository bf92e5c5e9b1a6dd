/*
 * Stand-in for the Flutter settings object a plugin keeps (PluginState's field type).
 */
package unnamed;

public final class Settings {
}
