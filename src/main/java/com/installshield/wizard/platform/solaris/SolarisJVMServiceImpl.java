/*
 * Supplies Solaris details to the shared JVM service: a platform id and a launcher subdirectory
 * that depend on the CPU architecture, paths to the launcher script and verify jar, and a
 * compatibility score.
 */
package com.installshield.wizard.platform.solaris;

import com.installshield.wizard.platform.common.jvmservice.AbstractJVMServiceImpl;
import com.installshield.wizard.platform.solaris.util.SystemCompatability;
import com.installshield.wizard.service.ServiceException;

import java.io.File;

public class SolarisJVMServiceImpl extends AbstractJVMServiceImpl {

    /**
     * Gives "x86" when SystemCompatability reports an x86 system and "sparc" in every other case.
     */
    private String
    getLauncherSubdir() {
        if (SystemCompatability.isX86System())
            return "x86";
        return "sparc";
    }

    public String
    getPlatformId() {
        // Produces, for example, "solaris.platform.sparc" on a non-x86 machine.
        return "solaris.platform." +
            getLauncherSubdir();
    }

    public String
    getPlatformLauncherResource() throws ServiceException {
       // The same path is used on both architectures; only the platform id differs.
       return "reslib"+File.separator+"solarisppk"+File.separator+"scriptlauncherstub.sh";
    }

    public int
    getSystemCompatibility() {
        return SystemCompatability.getScore();
    }

    public String
    getVerifyClassResource() throws ServiceException {
		return "reslib"+File.separator+"solarisppk"+File.separator+"Verify.jar";
   }

}
