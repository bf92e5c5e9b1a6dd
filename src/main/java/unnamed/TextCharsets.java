/*
 * Charset used for the app's text assets.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextCharsets {
    public static final Charset standard = StandardCharsets.UTF_8;
}
