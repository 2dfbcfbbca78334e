/*
 * Tests LegacySolarisRegistryServiceImpl against real package directories under /var/sadm/pkg.
 * Products are inserted into one registry as modified, and finalizeRegistry writes them as
 * packages. A second, fresh registry then reads those packages, removes them or updates them. Each
 * test starts the platform services. Afterwards both package directories are deleted, followed by
 * the extracted cleanup executable. The tests write to system directories and check root-only
 * behaviour, so they need to run with those rights.
 */
package com.installshield.wizard.platform.legacysolaris;

import static com.installshield.wizard.platform.solaris.PlatformServices.key;
import static com.installshield.wizard.platform.solaris.PlatformServices.pkginfo;
import static com.installshield.wizard.platform.solaris.PlatformServices.product;
import static com.installshield.wizard.platform.solaris.PlatformServices.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.LegacyGenericSoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.wizard.platform.solaris.PlatformServices;
import com.installshield.wizard.platform.solaris.extra.SolarisPkginfoExtra;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LegacySolarisRegistryServiceImplTest {
    /**
     * The tests expect products with this uid to be written as package ISPPKLEGA, and a second
     * instance as ISPPKLEGA.2.
     */
    private static final String uid = "PPKLEGA00000000000000000000001";
    /**
     * The directory of the first instance; the second instance gets the same path with ".2"
     * appended.
     */
    private static final File pkg = new File("/var/sadm/pkg/ISPPKLEGA");
    private WizardServicesImpl services;

    @Before
    public void start() {
        services = PlatformServices.start();
    }

    @After
    public void removePackages() throws Exception {
        // Deletes both instance directories whether or not a test created them; rm's exit status
        // is ignored.
        run("rm", "-rf", pkg.getPath(), pkg.getPath() + ".2");
        PlatformServices.stop();
    }

    /** A legacy registry that the host has just started, with these products inserted as modified. */
    private LegacySolarisRegistryServiceImpl registry(SoftwareObjectKey... keys) throws Exception {
        // Registers the registry before initializing it, the same order the host uses.
        LegacySolarisRegistryServiceImpl registry = new LegacySolarisRegistryServiceImpl();
        services.setService("registryService", registry);
        registry.initializeRegistry();
        for (SoftwareObjectKey key : keys) {
            // The flag marks each product as modified, which is what makes finalizeRegistry write
            // it as a package.
            registry.insertIntoVPD(key, product(new LegacyGenericSoftwareObject(), key), true);
        }
        return registry;
    }

    @Test
    public void finalizeWritesEachModifiedProductAsAPackage() throws Exception {
        // Two instances of the same uid and version should produce ISPPKLEGA and ISPPKLEGA.2.
        registry(key(uid, "1.2.3.4", 1), key(uid, "1.2.3.4", 2)).finalizeRegistry();

        PlatformServices.assertPackageWritten("ISPPKLEGA");
    }

    @Test
    public void packageIsReadBackWithEveryField() throws Exception {
        registry(key(uid, "1.2.3.4", 2)).finalizeRegistry();

        // Called with no keys, registry() returns a fresh registry whose contents can only come
        // from the packages on disk.
        GenericSoftwareObject read = (GenericSoftwareObject) registry().getSoftwareObject(key(uid, "1.2.3.4", 2));
        assertEquals("isppktest", read.getName());
        assertEquals("Test Product", read.getDisplayName());
        assertEquals("Test Vendor", read.getVendor());
        assertEquals("/opt/isppktest", read.getInstallLocation());
        assertEquals(2, read.getKey().getInstance());
        assertEquals("Release 1.2.3.4", read.getKey().getVersion().getFormatted());
        SoftwareObjectReference required = read.getRequired()[0];
        assertEquals(key("REQUIREDUID0001", "2.0.0.0", 1), required.getKey());
        assertEquals(1, required.getResolutionPreference());
        assertEquals("Required Product", required.getDisplayName());
        assertEquals(key("PARENTUID000001", "3.1.0.0", 1), read.getParents()[0]);
        assertEquals("ISPPKLEGA", ((SolarisPkginfoExtra) read.getExtendedProperties().get("solaris_pkginfo")).getPkg());
        // Only instance 2 was written, so instance 1 cannot be found.
        assertNull(registry().getSoftwareObject(key(uid, "1.2.3.4", 1)));
    }

    @Test
    public void removedPackageIsDeletedButAnUpdatedOneStays() throws Exception {
        registry(key(uid, "1.2.3.4", 1)).finalizeRegistry();
        LegacySolarisRegistryServiceImpl fresh = registry();
        // Removal takes effect on disk only when this registry is finalized; pkg.exists() is
        // checked after that.
        fresh.removeSoftwareObject(key(uid, "1.2.3.4", 1));
        fresh.finalizeRegistry();
        assertFalse(pkg.exists());

        registry(key(uid, "1.2.3.4", 1)).finalizeRegistry();
        fresh = registry();
        // Changes only the version; the package keeps its name ISPPKLEGA, and its VERSION line is
        // rewritten.
        fresh.updateSoftwareObjectKeyVersion(key(uid, "1.2.3.4", 1), key(uid, "1.2.3.5", 1));
        fresh.finalizeRegistry();
        assertTrue(pkginfo("ISPPKLEGA").contains("VERSION=1.2.3.5.DSP=Release 1.2.3.5"));
    }

    @Test
    public void compatibleForRootOnly() throws Exception {
        // Expects a score above 0 with os.name forced to SunOS, and 0 once user.name is changed.
        PlatformServices.assertCompatibleForRootOnly(registry()::getSystemCompatibility);
    }
}
