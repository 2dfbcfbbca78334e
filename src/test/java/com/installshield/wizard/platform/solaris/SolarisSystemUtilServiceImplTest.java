/*
 * Tests the Solaris system utility service on environment variables and on deleting files once the
 * JVM has exited. For the whole class, a temporary home holding four login scripts replaces
 * user.home. /etc/profile is saved byte for byte beforehand and written back afterwards, whatever
 * the tests changed. Variables are read both through getEnvironmentVariable and through
 * getRawEnvironmentVariable at a level, and the login scripts are inspected after cleanup. The
 * deletion test starts a second JVM running Child, waits for it to exit, then polls until the
 * queued paths are gone.
 */
package com.installshield.wizard.platform.solaris;

import static com.installshield.wizard.platform.solaris.PlatformServices.assertServiceError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.platform.solaris.util.LockedFileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SolarisSystemUtilServiceImplTest {
    /**
     * The login scripts the service is expected to edit. Each starts with one comment line, so the
     * test can check that the original content stays at the top.
     */
    private static final String[] userScripts = { ".profile", ".bash_profile", ".bash_login", ".login" };
    /**
     * user.home as it was before the class ran; setProperty returns it, and restore puts it back.
     */
    private static String oldHome;
    private static File home;
    private static byte[] etcProfile;
    private static SolarisSystemUtilServiceImpl systemUtil;

    @BeforeClass
    public static void start() throws Exception {
        // the user scripts are found once per JVM, so the home is set before the first call
        home = Files.createTempDirectory("home").toFile();
        for (String script : userScripts) {
            Files.write(new File(home, script).toPath(), "# login script\n".getBytes());
        }
        oldHome = System.setProperty("user.home", home.getPath());
        etcProfile = Files.readAllBytes(Paths.get("/etc/profile"));
        systemUtil = (SolarisSystemUtilServiceImpl) PlatformServices.start().getService("systemUtilService");
    }

    @AfterClass
    public static void restore() throws Exception {
        Files.write(Paths.get("/etc/profile"), etcProfile);
        System.setProperty("user.home", oldHome);
        // rm -rf also removes child.log and anything else the tests left in the home.
        PlatformServices.run("rm", "-rf", home.getPath());
        PlatformServices.stop();
    }

    private static String read(String script) throws Exception {
        return new String(Files.readAllBytes(new File(home, script).toPath()));
    }

    @Test
    public void userVariableIsSetReadAndDeleted() throws Exception {
        systemUtil.setEnvironmentVariable("IS_TEST_USER", "one");
        // Setting a variable is expected to make the service report that a logout is needed.
        assertTrue(systemUtil.isLogoutRequired());
        assertEquals("one", systemUtil.getEnvironmentVariable("IS_TEST_USER"));
        assertEquals("one", systemUtil.getRawEnvironmentVariable("IS_TEST_USER", 2));

        systemUtil.deleteEnvironmentVariable("IS_TEST_USER");
        assertNull(systemUtil.getEnvironmentVariable("IS_TEST_USER"));
        assertNull(systemUtil.getRawEnvironmentVariable("IS_TEST_USER", 2));
        // A variable the service never set falls through to the process environment.
        assertEquals(System.getenv("HOME"), systemUtil.getEnvironmentVariable("HOME"));
    }

    @Test
    public void valuesAreAppendedPrependedAndTakenOff() throws Exception {
        systemUtil.setEnvironmentVariable("IS_TEST_PATH", "/b", 2);
        systemUtil.appendEnvironmentVariable("IS_TEST_PATH", "/c", ":", 2);
        systemUtil.prependEnvironmentVariable("IS_TEST_PATH", "/a", ":", 2);
        // Worked case: starting from /b, appending /c with ":" and prepending /a with ":" gives
        // /a:/b:/c.
        assertEquals("/a:/b:/c", systemUtil.getEnvironmentVariable("IS_TEST_PATH"));
        assertEquals("/a:/b:/c", systemUtil.getRawEnvironmentVariable("IS_TEST_PATH", 2));

        systemUtil.unAppendEnvironmentVariable("IS_TEST_PATH", "/c", ":", 2);
        systemUtil.unPrependEnvironmentVariable("IS_TEST_PATH", "/a", ":", 2);
        // Taking /c off the end and /a off the front leaves /b, in both views.
        assertEquals("/b", systemUtil.getEnvironmentVariable("IS_TEST_PATH"));
        assertEquals("/b", systemUtil.getRawEnvironmentVariable("IS_TEST_PATH", 2));
    }

    @Test
    public void cleanupWritesEachLoginScriptOnce() throws Exception {
        // The value contains a space, so every script must quote it.
        systemUtil.setEnvironmentVariable("IS_TEST_WRITTEN", "/opt/my app", 2);
        systemUtil.cleanup();
        // Sourcing .profile in sh and echoing the variable proves the written line really sets it,
        // not merely that text is present. The script path reaches sh as $0.
        assertEquals("/opt/my app", PlatformServices.output("sh", "-c", ". \"$0\"; echo \"$IS_TEST_WRITTEN\"",
                new File(home, ".profile").getPath()));
        assertTrue(read(".bash_profile").contains("export IS_TEST_WRITTEN=\"/opt/my app\"\n"));
        assertTrue(read(".bash_login").contains("export IS_TEST_WRITTEN=\"/opt/my app\"\n"));
        // .login is read by csh, so it gets setenv rather than export.
        assertTrue(read(".login").contains("setenv IS_TEST_WRITTEN \"/opt/my app\"\n"));
        // The added lines come after the existing content.
        assertTrue(read(".login").startsWith("# login script\n"));

        // A second cleanup must write nothing more: a variable set after the first cleanup must
        // not reach .profile.
        systemUtil.setEnvironmentVariable("IS_TEST_LATER", "no", 2);
        systemUtil.cleanup();
        assertFalse(read(".profile").contains("IS_TEST_LATER"));
    }

    @Test
    public void systemVariablesGoToTheSystemScriptsForRootOnly() throws Exception {
        systemUtil.setEnvironmentVariable("IS_TEST_SYSTEM", "sys", 1);
        assertEquals("sys", systemUtil.getRawEnvironmentVariable("IS_TEST_SYSTEM", 1));
        // A level 1 variable is not visible at level 2.
        assertNull(systemUtil.getRawEnvironmentVariable("IS_TEST_SYSTEM", 2));
        systemUtil.deleteEnvironmentVariable("IS_TEST_SYSTEM", 1);
        assertNull(systemUtil.getRawEnvironmentVariable("IS_TEST_SYSTEM", 1));

        // With user.name set to nobody, level 1 writes nothing to the scripts, yet the value is
        // still returned by getEnvironmentVariable. The old name is restored in finally.
        String user = System.setProperty("user.name", "nobody");
        try {
            systemUtil.setEnvironmentVariable("IS_TEST_SYSTEM", "process only", 1);
            assertNull(systemUtil.getRawEnvironmentVariable("IS_TEST_SYSTEM", 1));
            assertEquals("process only", systemUtil.getEnvironmentVariable("IS_TEST_SYSTEM"));
        } finally {
            System.setProperty("user.name", user);
        }
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        // An empty name is expected to be refused with an error, not written.
        assertServiceError(399, () -> systemUtil.setEnvironmentVariable("", "x"));
    }

    /** Queues its arguments (folders for recursive deletion) and hands them to the cleanup executable. */
    public static class Child {
        public static void main(String[] args) throws Exception {
            SolarisSystemUtilServiceImpl service = (SolarisSystemUtilServiceImpl) PlatformServices.start().getService("systemUtilService");
            for (String path : args) {
                // Directories go to the recursive queue; anything else, including a path that does
                // not exist, goes to the file queue.
                if (new File(path).isDirectory()) {
                    service.addDirectoryToRecursivelyDeleteOnExit(path);
                } else {
                    service.addFileToDeleteOnExit(path);
                }
            }
            // the folder of the cleanup executable, which outlives it
            System.out.println(new File(LockedFileUtils.getLockedFileRemover()).getParent());
            // Called after all paths are queued; main then returns and the JVM exits, which is
            // when the deletion is expected to happen.
            service.deleteFilesAfterExit();
        }
    }

    private static void assertDeletedAfterChildExits(File... queued) throws Exception {
        // The child runs on the same java binary and classpath as the tests, with the queued paths
        // as its arguments.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), Child.class.getName()));
        for (File f : queued) {
            command.add(f.getPath());
        }
        File log = new File(home, "child.log");
        // stderr is merged into the log so that a failure can be reported with the child's output.
        // The child must exit with status 0.
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor());
        // The deletion comes after the child exits, so this polls up to 50 times at 200 ms, about
        // 10 seconds in all, while the first or last queued path still exists.
        for (int i = 0; i < 50 && (queued[0].exists() || queued[queued.length - 1].exists()); i++) {
            Thread.sleep(200);
        }
        for (File f : queued) {
            assertFalse(f + " is still there; " + read("child.log"), f.exists());
        }
        // The first log line is the folder Child printed; deleting it keeps repeated runs from
        // leaving one behind.
        PlatformServices.run("rm", "-rf", read("child.log").split("\n")[0]);
    }

    @Test
    public void queuedFilesAndFoldersGoAfterTheJvmExits() throws Exception {
        File file = new File(home, "queued.txt");
        file.createNewFile();
        File folder = new File(home, "queued");
        new File(folder, "sub").mkdirs();
        new File(folder, "sub/inner.txt").createNewFile();
        // First round: a plain file, and a folder holding a subfolder with a file in it.
        assertDeletedAfterChildExits(file, folder);

        // The first round removed the folder, so it is rebuilt with only an empty subfolder and
        // queued alone.
        new File(folder, "sub").mkdirs();
        assertDeletedAfterChildExits(folder);
    }
}
