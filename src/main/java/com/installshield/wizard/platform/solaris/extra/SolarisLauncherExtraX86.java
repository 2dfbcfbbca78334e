/*
 * Gives a Solaris x86 launcher the same script stub path as the SPARC variant, built with the
 * host's separator, and the x86 platform id.
 */
package com.installshield.wizard.platform.solaris.extra;

import java.io.File;

/**
 * This class supports <code>LauncherBean</code> in a Solaris x86
 * install.
 *
 */
public class SolarisLauncherExtraX86 extends SolarisLauncherExtra {
    
    protected String getPlatformLauncherResource() {
        return ("reslib" + File.separator + "solarisppk" +
                     File.separator + "scriptlauncherstub.sh");
    }
    
    protected String getPlatformIdImpl() {
        return "solaris.platform.x86";
    }
}
