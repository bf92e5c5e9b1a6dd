/*
 * Holds one Any-Latin transliterator, used to build the Latin sort name of an app label.
 */
package unnamed;

import android.icu.text.Transliterator;

public final class TransliteratorHolder {
   private static Transliterator instance;

   private TransliteratorHolder() {
   }

   public static synchronized Transliterator getInstance() {
      if (instance == null) {
         instance = Transliterator.getInstance("Any-Latin");
      }
      return instance;
   }
}
