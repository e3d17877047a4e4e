/*
 * Looks up text by key in the inter resource bundle for the default locale; a missing key throws
 * MissingResourceException.
 */
package com.fr.general;

import java.util.ResourceBundle;

/**
 * 国际化文本，取自 com/fr/general/locale/inter.properties
 */
public class Inter {

    private static final String BUNDLE = "com.fr.general.locale.inter";

    public static String getLocText(String key) {
        return ResourceBundle.getBundle(BUNDLE).getString(key);
    }
}
