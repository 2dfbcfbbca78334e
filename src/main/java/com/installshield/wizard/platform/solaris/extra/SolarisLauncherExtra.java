package com.installshield.wizard.platform.solaris.extra;

import com.installshield.wizard.platform.common.launcher.AbstractLauncherExtra;

import java.io.File;

/**
 * This class supports <code>LauncherBean</code> in a Solaris install.
 *
 */
public abstract class SolarisLauncherExtra extends AbstractLauncherExtra {
    
    /**
     * Gets the resource path, under the <code>reslib</code>
     * directory, of the script launcher file itself.
     */
    protected abstract String getPlatformLauncherResource();
    
    protected abstract String getPlatformIdImpl();
    
    protected String getVerifyClassResource() {
        return ("reslib" + File.separator + "solarisppk" +
                     File.separator + "Verify.jar");
    }
}
