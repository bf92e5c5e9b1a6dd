/*
 * The app's language: the "language" preference (a tag such as zh-CN) or, without one, the
 * device's. wrap gives a context whose resources use it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper {
   private LocaleHelper() {
   }

   public static String language(Context context) {
      String language = context.getSharedPreferences("turbo_secure_preferences", Context.MODE_PRIVATE).getString("language", null);
      return language == null || language.isEmpty() ? Locale.getDefault().toLanguageTag() : language;
   }

   public static Configuration configuration(Context context) {
      Configuration configuration = new Configuration(context.getResources().getConfiguration());
      configuration.setLocale(Locale.forLanguageTag(language(context)));
      return configuration;
   }

   public static Context wrap(Context context) {
      return context.createConfigurationContext(configuration(context));
   }
}
