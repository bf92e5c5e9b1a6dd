/*
 * The notification texts in the app's language: get(key) reads the string resource toom_<key>.
 */
package unnamed;

import android.content.Context;

public final class LocaleStrings {
   public final String language;
   public final Context localized;

   public LocaleStrings(Context context) {
      this.language = LocaleHelper.language(context);
      this.localized = LocaleHelper.wrap(context);
   }

   public String get(String key) {
      return this.localized.getString(this.localized.getResources().getIdentifier("toom_" + key, "string", this.localized.getPackageName()));
   }
}
