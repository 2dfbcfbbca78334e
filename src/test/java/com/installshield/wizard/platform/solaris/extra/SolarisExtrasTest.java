/*
 * Checks the fixed answers of the Solaris JVM resolution and launcher extras, and that each
 * launcher extra's launcher and verify-class resources resolve through a plain WizardServicesImpl.
 */
package com.installshield.wizard.platform.solaris.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.installshield.product.actions.JVMResolutionExtra;
import com.installshield.wizard.service.WizardServicesImpl;

import org.junit.Test;

public class SolarisExtrasTest {

    @Test
    public void jvmResolutionExtraAnswersForSolaris() {
        SolarisJVMResolutionExtra extra = new SolarisJVMResolutionExtra();
        assertEquals("-qq -o", ((JVMResolutionExtra) extra).getBundledJVMArguments());
        assertEquals("solaris", extra.getJVMKeyImpl());
        assertEquals("solaris.platform.sparc", extra.getPlatformIdImpl());
    }

    @Test
    public void launcherExtrasNameTheirPlatformAndResources() {
        WizardServicesImpl services = new WizardServicesImpl();
        // Index 0 is the SPARC extra and index 1 the x86 extra, matching the platform ids checked
        // next.
        SolarisLauncherExtra[] extras = { new SolarisLauncherExtraSparc(), new SolarisLauncherExtraX86() };
        assertEquals("solaris.platform.sparc", extras[0].getPlatformIdImpl());
        assertEquals("solaris.platform.x86", extras[1].getPlatformIdImpl());
        for (SolarisLauncherExtra extra : extras) {
            assertNotNull(services.getServiceResource(extra.getPlatformLauncherResource()));
            assertNotNull(services.getServiceResource(extra.getVerifyClassResource()));
        }
    }
}
