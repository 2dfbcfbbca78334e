/*
 * Checks that SolarisJVMServiceImpl picks its platform id from os.arch and that its launcher
 * script works. The script and the Verify class are copied from the plugin resources into a
 * temporary directory. The script is then run with sh under a chosen JAVA_HOME and PATH, asking it
 * to start the nested Started class with two arguments. The launcher's behaviour is judged by
 * Started's output and the exit status.
 */
package com.installshield.wizard.platform.solaris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.installshield.boot.CoreFileUtils;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SolarisJVMServiceImplTest {
    private WizardServicesImpl services;
    private SolarisJVMServiceImpl jvm;
    private File dir;

    @Before
    public void start() throws Exception {
        services = PlatformServices.start();
        jvm = (SolarisJVMServiceImpl) services.getService("jvmService");
        dir = Files.createTempDirectory("launcher").toFile();
    }

    @After
    public void stop() throws Exception {
        PlatformServices.run("rm", "-rf", dir.getPath());
        PlatformServices.stop();
    }

    @Test
    public void platformIdFollowsTheArchitectureAndResourcesAreInThePlugin() throws Exception {
        String arch = System.getProperty("os.arch");
        // Matches x86, i386 to i686, amd64 and x86_64, the same names SystemCompatability treats
        // as x86.
        boolean x86 = arch.matches("x86|i[3-6]86|amd64|x86_64");
        assertEquals(x86 ? "solaris.platform.x86" : "solaris.platform.sparc", jvm.getPlatformId());
        // sparcv9 is not an x86 name, so the id must be the sparc one; the real os.arch is
        // restored in finally.
        System.setProperty("os.arch", "sparcv9");
        try {
            assertEquals("solaris.platform.sparc", jvm.getPlatformId());
        } finally {
            System.setProperty("os.arch", arch);
        }
        assertNotNull(services.getServiceResource(jvm.getPlatformLauncherResource()));
        assertNotNull(services.getServiceResource(jvm.getVerifyClassResource()));
    }

    /** Started by the launcher script: prints its arguments. */
    public static class Started {
        public static void main(String[] args) {
            // Joining with "|" shows that "b c" reached the VM as one argument, because the
            // expected output is "a|b c".
            System.out.println(String.join("|", args));
        }
    }

    private Process launch(String javaHome, String path) throws Exception {
        // Both resources are written under their base names into one directory; the script is then
        // run from there by the name scriptlauncherstub.sh.
        for (String resource : new String[] { jvm.getPlatformLauncherResource(), jvm.getVerifyClassResource() }) {
            InputStream in = services.getServiceResource(resource).openStream();
            FileOutputStream out = new FileOutputStream(new File(dir, new File(resource).getName()));
            CoreFileUtils.copy(in, out);
            in.close();
            out.close();
        }
        ProcessBuilder pb = new ProcessBuilder("sh", new File(dir, "scriptlauncherstub.sh").getPath(),
                "-cp", System.getProperty("java.class.path"), Started.class.getName(), "a", "b c");
        // JAVA_HOME and PATH are set for each run, so the second run can offer only a VM that
        // fails.
        pb.environment().put("JAVA_HOME", javaHome);
        pb.environment().put("PATH", path);
        return pb.start();
    }

    @Test
    public void launcherStartsTheFirstWorkingVm() throws Exception {
        // The test JVM's own home is a VM that runs Verify, so the script starts Started and exits
        // 0.
        Process p = launch(System.getProperty("java.home"), System.getenv("PATH"));
        assertEquals("a|b c", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
        assertEquals(0, p.waitFor());

        // a VM that cannot run Verify is passed over
        File broken = new File(dir, "bin/java");
        broken.getParentFile().mkdir();
        Files.write(broken.toPath(), "#!/bin/sh\nexit 1\n".getBytes());
        broken.setExecutable(true);
        // JAVA_HOME and PATH both lead only to a java that exits 1, so the expected status is 1.
        assertEquals(1, launch(dir.getPath(), broken.getParent()).waitFor());
    }
}
