/*
 * Holds mutable plugin state: settings, a name, items and the host Context. Its enabled flag
 * starts as true and its active flag as false.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class PluginState {

    public Settings settings;
    public String name;
    public List items;
    public boolean enabled = true;
    public boolean active = false;
    public final Context context;

    public PluginState(HostContext context) {
        this.context = context;
    }
}
