/*
 * API 30+ call for Window.setDecorFitsSystemWindows, kept in its own class so older devices never
 * resolve it.
 */
package unnamed;

import android.view.Window;

public final class DecorFitsApi30 {

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
