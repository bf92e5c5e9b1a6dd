/*
 * Turns an app component on or off through PackageManager, skipping the call when the component is
 * already in the requested state, and logs the outcome under a WM- prefixed tag.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public abstract class PackageManagerHelper {
    public static final String TAG = AppLogger.createTag("PackageManagerHelper");

    public static void setComponentEnabled(Context context, Class<?> clazz, boolean enabled) {
        String stateStr = enabled ? "enabled" : "disabled";
        try {
            ComponentName cn = new ComponentName(context, clazz.getName());
            int currentState = context.getPackageManager().getComponentEnabledSetting(cn);

            // Only an explicit "enabled" state counts as enabled; the default state counts as disabled
            boolean needsChange = enabled !=
                (currentState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT &&
                 currentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

            // Example: disabling a component whose state is DEFAULT gives needsChange false, so
            // nothing is written; enabling from DEFAULT or DISABLED writes ENABLED.
            if (needsChange) {
                // DONT_KILL_APP keeps the app's process running after the change.
                context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, clazz.getName()),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                );
                AppLogger.getInstance().debug(TAG, clazz.getName() + " " + stateStr);
            } else {
                AppLogger.getInstance().debug(TAG, "Skipping component enablement for " + clazz.getName());
            }
        } catch (Exception e) {
            // Any failure is only logged at debug level, so the caller gets no signal that the
            // change did not happen.
            AppLogger.getInstance().debugWithThrowable(TAG, clazz.getName() + "could not be " + stateStr, e);
        }
    }
}
