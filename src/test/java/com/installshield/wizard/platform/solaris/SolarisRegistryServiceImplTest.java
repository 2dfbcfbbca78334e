/*
 * Tests the Solaris product registry against real package folders under /var/sadm/pkg. Each test
 * takes a freshly started service host from PlatformServices and builds registries through the
 * registry helper. It then calls finalizeRegistry and checks the result on disk, or through
 * pkginfo. After each test, the package folders for instances 1 and 2 are deleted and the host is
 * stopped, so every test starts without them.
 */
package com.installshield.wizard.platform.solaris;

import static com.installshield.wizard.platform.solaris.PlatformServices.key;
import static com.installshield.wizard.platform.solaris.PlatformServices.pkginfo;
import static com.installshield.wizard.platform.solaris.PlatformServices.product;
import static com.installshield.wizard.platform.solaris.PlatformServices.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SolarisRegistryServiceImplTest {
    /**
     * The one UID every key here shares. Keys differ only by version or instance: instance 1 is
     * expected at pkg, instance 2 at the same path with ".2" appended.
     */
    private static final String uid = "PPKTEST00000000000000000000001";
    private static final File pkg = new File("/var/sadm/pkg/ISPPKTEST");
    private WizardServicesImpl services;

    @Before
    public void start() {
        services = PlatformServices.start();
    }

    @After
    public void removePackages() throws Exception {
        // rm -rf accepts missing paths, and the exit status is ignored, so cleanup succeeds
        // whichever folders a test made.
        run("rm", "-rf", pkg.getPath(), pkg.getPath() + ".2");
        PlatformServices.stop();
    }

    /** A registry that the host has just started, with these products registered. */
    private SolarisRegistryServiceImpl registry(SoftwareObjectKey... keys) throws Exception {
        SolarisRegistryServiceImpl registry = new SolarisRegistryServiceImpl();
        // Each call builds a new registry. In the removal test, a registry made after an earlier
        // finalizeRegistry is expected to find the package that call wrote.
        services.setService("registryService", registry);
        registry.initializeRegistry();
        for (SoftwareObjectKey key : keys) {
            // Each key gets its own new bean. Keys with the same UID and version but instances 1
            // and 2 are kept as separate products.
            registry.setSoftwareObject(product(new GenericSoftwareObject(), key));
        }
        return registry;
    }

    @Test
    public void finalizeWritesEachModifiedProductAsAPackage() throws Exception {
        // Two instances of one version are finalized, but only the ISPPKTEST package is checked.
        registry(key(uid, "1.2.3.4", 1), key(uid, "1.2.3.4", 2)).finalizeRegistry();

        PlatformServices.assertPackageWritten("ISPPKTEST");
    }

    @Test
    public void readBackPackageIsRemovedButAnUpdatedOneStays() throws Exception {
        registry(key(uid, "1.2.3.4", 1)).finalizeRegistry();

        // only a product read back from its package knows the folder to delete
        SolarisRegistryServiceImpl fresh = registry(key(uid, "1.2.3.4", 1));
        fresh.removeSoftwareObject(key(uid, "1.2.3.4", 1));
        fresh.finalizeRegistry();
        assertFalse(pkg.exists());

        // a product registered and removed in the same run has no package to delete
        SolarisRegistryServiceImpl same = registry(key(uid, "1.2.3.4", 1), key(uid, "1.2.3.4", 2));
        same.removeSoftwareObject(key(uid, "1.2.3.4", 2));
        same.finalizeRegistry();
        // Instance 1 was set, not removed, so finalizing writes it. No ".2" folder may appear,
        // because instance 2 was dropped before the write.
        assertTrue(pkg.exists());
        assertFalse(new File(pkg.getPath() + ".2").exists());
        // Removed by hand so that the version-change step starts from a single freshly written
        // package.
        run("rm", "-rf", pkg.getPath());

        registry(key(uid, "1.2.3.4", 1)).finalizeRegistry();
        fresh = registry(key(uid, "1.2.3.4", 1));
        fresh.updateSoftwareObjectKeyVersion(key(uid, "1.2.3.4", 1), key(uid, "1.2.3.5", 1));
        fresh.finalizeRegistry();
        assertTrue(pkginfo("ISPPKTEST").contains("VERSION=1.2.3.5.DSP=Release 1.2.3.5"));
    }

    @Test
    public void compatibleForRootOnly() throws Exception {
        // The helper receives the bound getSystemCompatibility of a registry with no products.
        PlatformServices.assertCompatibleForRootOnly(registry()::getSystemCompatibility);
    }
}
