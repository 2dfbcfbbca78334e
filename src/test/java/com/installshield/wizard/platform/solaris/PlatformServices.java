package com.installshield.wizard.platform.solaris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.platform.solaris.util.LockedFileUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;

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
        new File(LockedFileUtils.getLockedFileRemover()).delete();
    }

    public interface Call {
        void run() throws Exception;
    }

    /** Asserts that the call throws a ServiceException with that code, and returns it. */
    public static ServiceException assertServiceError(int code, Call call) throws Exception {
        try {
            call.run();
        } catch (ServiceException e) {
            assertEquals(e.getMessage(), code, e.getCode());
            return e;
        }
        throw new AssertionError("expected ServiceException " + code);
    }

    /** Asserts a score above 0 on Solaris for root, and 0 for anyone else. */
    public static void assertCompatibleForRootOnly(IntSupplier score) {
        String os = System.setProperty("os.name", "SunOS");
        String user = System.getProperty("user.name");
        try {
            assertTrue(score.getAsInt() > 0);
            System.setProperty("user.name", "nobody");
            assertEquals(0, score.getAsInt());
        } finally {
            System.setProperty("os.name", os);
            System.setProperty("user.name", user);
        }
    }

    /** Runs a command and returns its exit status. */
    public static int run(String... command) throws Exception {
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor();
    }

    /** Runs a command and returns the first line it prints. */
    public static String output(String... command) throws Exception {
        Process p = new ProcessBuilder(command).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        p.waitFor();
        return line;
    }

    public static SoftwareObjectKey key(String uid, String version, int instance) {
        String[] numbers = version.split("\\.");
        SoftwareVersion v = new SoftwareVersion();
        v.setMajor(numbers[0]);
        v.setMinor(numbers[1]);
        v.setUpdate(numbers[2]);
        v.setMaintenance(numbers[3]);
        v.setFormatted("Release " + version);
        SoftwareObjectKey key = new SoftwareObjectKey();
        key.setUID(uid);
        key.setVersion(v);
        key.setInstance(instance);
        return key;
    }

    /** Fills in a product with a required reference and a parent, as the host registers it. */
    public static <T extends GenericSoftwareObject> T product(T product, SoftwareObjectKey key) {
        product.setKey(key);
        product.setName("isppktest");
        product.setDisplayName("Test Product");
        product.setVendor("Test Vendor");
        product.setInstallLocation("/opt/isppktest");
        SoftwareObjectReference required = new SoftwareObjectReference();
        required.setKey(key("REQUIREDUID0001", "2.0.0.0", 1));
        required.setResolutionPreference(1);
        required.setDisplayName("Required Product");
        product.setRequired(new SoftwareObjectReference[] { required });
        product.setParents(new SoftwareObjectKey[] { key("PARENTUID000001", "3.1.0.0", 1) });
        return product;
    }

    /** The lines of a pkginfo file, less its two comment lines. */
    public static List<String> pkginfo(String pkginst) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("/var/sadm/pkg", pkginst, "pkginfo"));
        return lines.subList(2, lines.size());
    }

    /** Asserts the package of the test product as finalizeRegistry writes it, and its second instance. */
    public static void assertPackageWritten(String pkginst) throws Exception {
        List<String> lines = pkginfo(pkginst);
        List<String> sorted = new ArrayList<String>(lines);
        Collections.sort(sorted);
        assertEquals(sorted, lines);
        assertTrue(lines.contains("ISJE_NAME=Test Product"));
        assertTrue(lines.contains("VERSION=1.2.3.4.DSP=Release 1.2.3.4"));
        assertTrue(lines.contains("ISJE_REQUIRED_COUNT=1"));
        assertTrue(lines.contains("ISJE_REQUIRED.1=REQUIREDUID0001:2.0.0.0.DSP=Release 2.0.0.0:1||1|Required Product"));
        assertTrue(lines.contains("ISJE_PARENTS=PARENTUID000001:3.1.0.0.DSP=Release 3.1.0.0:1 "));
        assertTrue(lines.contains("PKG=" + pkginst));
        assertTrue(lines.contains("PKGINST=" + pkginst));
        File pkg = new File("/var/sadm/pkg", pkginst);
        assertEquals(1, run("sh", new File(pkg, "install/preremove").getPath()));
        assertTrue(new File(pkg, "save").isDirectory());
        assertTrue(pkginfo(pkginst + ".2").contains("PKGINST=" + pkginst + ".2"));
    }
}
