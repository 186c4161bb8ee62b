/*
 * Holds one skin string in French and English and returns the value for the current locale.
 */
package com.pelrotia.app.grade5.math.util.ads;

import com.pelrotia.app.grade5.math.util.LocaleUtil;

import java.util.Locale;

public class LocalizedString {
    String french = null;
    String english = null;

    public String get() {
        String output = null;

        Locale l = LocaleUtil.getLocale();
        // Returns null, with no fallback to the other language, unless the locale is Locale.FRANCE
        // or Locale.ENGLISH by reference and that value is set.
        if (l == Locale.FRANCE && french != null) {
            output = french;
        } else if (l == Locale.ENGLISH && english != null) {
            output = english;
        }

        return output;
    }

    public void put(String locale, String value) {
        // Tags other than fr and en are ignored.
        if (locale.equalsIgnoreCase("fr")) {
            french = value;
        } else if (locale.equalsIgnoreCase("en")) {
            english = value;
        }
    }
}
