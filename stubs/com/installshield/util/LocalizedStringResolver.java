// Stand-in for the installer framework: messages from resource bundles.
package com.installshield.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class LocalizedStringResolver {

    public static String resolve(String bundle, String key) {
        return ResourceBundle.getBundle(bundle).getString(key);
    }

    public static String resolve(String bundle, String key, String[] args) {
        return MessageFormat.format(resolve(bundle, key), (Object[]) args);
    }
}
