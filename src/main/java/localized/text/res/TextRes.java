/*
 * Chooses the countdown label's prefix from the default locale.
 */
package localized.text.res;

import java.util.Locale;

public class TextRes {

    /**
     * The word shown before the countdown's seconds, in the default locale's language.
     */
    public static String getJUMP() {
        // Only the language is compared, so any Chinese locale gets 跳过.
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage()) ? "跳过" : "Skip ";
    }
}
