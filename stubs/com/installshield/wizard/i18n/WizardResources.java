// Stand-in for the installer framework: its message bundle, holding the one message the plug-in resolves.
package com.installshield.wizard.i18n;

import java.util.ListResourceBundle;

public class WizardResources extends ListResourceBundle {

    protected Object[][] getContents() {
        return new Object[][] {
            { "FileServiceImpl.invalidCharacters", "A file name cannot contain any of these characters: {0}" }
        };
    }
}
