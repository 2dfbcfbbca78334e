// Stand-in for the installer framework: variables in a bash login script, as export NAME="value".
package com.installshield.wizard.platform.common.environment;

import java.util.regex.Pattern;

public class BashShellManager extends BourneShellManager {

    public BashShellManager(String file) {
        super(file);
    }

    protected String formatLine(String name, String value) {
        return "export " + name + "=\"" + value + "\"";
    }

    protected Pattern linePattern(String name) {
        return Pattern.compile("export\\s+" + Pattern.quote(name) + "=(.*)");
    }
}
