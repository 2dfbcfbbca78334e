// Stand-in for the installer framework: variables in a C shell login script, as setenv NAME "value".
package com.installshield.wizard.platform.common.environment;

import java.util.regex.Pattern;

public class CShellManager extends BourneShellManager {

    public CShellManager(String file) {
        super(file);
    }

    protected String formatLine(String name, String value) {
        return "setenv " + name + " \"" + value + "\"";
    }

    protected Pattern linePattern(String name) {
        return Pattern.compile("setenv\\s+" + Pattern.quote(name) + "(\\s.*)?");
    }
}
