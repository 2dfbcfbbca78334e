package com.installshield.wizard.platform.solaris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.installshield.wizard.platform.solaris.util.LockedFileUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.File;

/** Sets the Solaris services up as the host does: each under its name, which initializes it. */
public class PlatformServices {

    public static WizardServicesImpl start() {
        WizardServicesImpl services = new WizardServicesImpl();
        services.setService("fileService", new SolarisFileServiceImpl());
        services.setService("securityService", new SolarisSecurityServiceImpl());
        services.setService("systemUtilService", new SolarisSystemUtilServiceImpl());
        services.setService("registryService", new SolarisRegistryServiceImpl());
        services.setService("jvmService", new SolarisJVMServiceImpl());
        return services;
    }

    /** Removes the cleanup executable that the last start extracted, which only a run's end removes. */
    public static void stop() throws Exception {
        run("rm", "-rf", new File(LockedFileUtils.getLockedFileRemover()).getParent());
    }

    public interface Call {
        void run() throws Exception;
    }

    /** Asserts that the call throws a ServiceException with that code. */
    public static void assertServiceError(int code, Call call) throws Exception {
        try {
            call.run();
            fail("expected ServiceException " + code);
        } catch (ServiceException e) {
            assertEquals(e.getMessage(), code, e.getCode());
        }
    }

    /** Runs a command and returns its exit status. */
    public static int run(String... command) throws Exception {
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor();
    }
}
