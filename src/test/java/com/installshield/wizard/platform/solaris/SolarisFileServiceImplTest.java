/*
 * Exercises SolarisFileServiceImpl on the real file system: permissions, owner, times, umask,
 * partitions, directory deletion, symbolic links, file name checks and fixed platform answers.
 * Each test gets a file service registered by PlatformServices.start and a new temporary
 * directory. Both are cleaned up afterwards. Failures are checked through ServiceException codes:
 * 2 for a missing file, user or group, 314 for an unknown mount, 305 for deleting "/" and 315 for
 * an illegal name. Several assertions assume the tests run as root, for example that a new file is
 * owned by root and can be given to daemon.
 */
package com.installshield.wizard.platform.solaris;

import static com.installshield.wizard.platform.solaris.PlatformServices.assertServiceError;
import static com.installshield.wizard.platform.solaris.PlatformServices.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.platform.common.util.GenericUnixFileAttributes;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SolarisFileServiceImplTest {
    private WizardServicesImpl services;
    private SolarisFileServiceImpl fileService;
    /**
     * A new directory for each test, removed with rm -rf so that nested folders left by a test
     * also go.
     */
    private File dir;

    @Before
    public void start() throws Exception {
        services = PlatformServices.start();
        fileService = (SolarisFileServiceImpl) services.getService("fileService");
        dir = Files.createTempDirectory("fileservice").toFile();
    }

    @After
    public void removeDir() throws Exception {
        run("rm", "-rf", dir.getPath());
        PlatformServices.stop();
    }

    private String newFile(String name) throws IOException {
        File f = new File(dir, name);
        // The result of createNewFile is not checked; the helper returns the path either way.
        f.createNewFile();
        return f.getPath();
    }

    @Test
    public void startUpLoadsTheNativeLibraryFromThePluginResources() throws Exception {
        // The library is looked up under reslib/solarisppk/<os.arch>/libsolarisppk.so, so each
        // supported architecture needs its own copy.
        assertNotNull(services.getServiceResource("reslib/solarisppk/" + System.getProperty("os.arch") + "/libsolarisppk.so"));
        // a native method answers only once initialized() has loaded the library
        fileService.getSystemUMask();
    }

    @Test
    public void permissionsAreReadSetAndMadeExecutableOrReadable() throws Exception {
        final String f = newFile("a.txt");
        // Octal 0640 is rw-r-----. It is checked through the service and again through NIO, so
        // both views must agree.
        FileAttributes attrs = GenericUnixFileAttributes.getAttributeObject(f, 0640);
        fileService.setFileAttributes(f, attrs);
        assertEquals(0640, GenericUnixFileAttributes.getMode(fileService.getFileAttributes(f)));
        assertEquals("rw-r-----", java.nio.file.attribute.PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(f).toPath())));

        fileService.setFileAttributes(f, GenericUnixFileAttributes.getAttributeObject(f, 0600));
        // Starting from 0600, setFileExecutable gives 0711: execute is added for owner, group and
        // others.
        fileService.setFileExecutable(f);
        assertEquals(0711, GenericUnixFileAttributes.getMode(fileService.getFileAttributes(f)));

        // a file deferred to become readable is made so at cleanup
        fileService.setFileAttributes(f, GenericUnixFileAttributes.getAttributeObject(f, 0600));
        // A deferred file at 0600 is expected to be 0644 only after cleanup runs.
        fileService.addToDeferredList(f);
        fileService.cleanup();
        assertEquals(0644, GenericUnixFileAttributes.getMode(fileService.getFileAttributes(f)));

        assertServiceError(2, () -> fileService.getFileAttributes(f + ".missing"));
    }

    @Test
    public void ownerAndGroupAreReadAndSet() throws Exception {
        final String f = newFile("owned");
        // A newly created file is owned by root only when the test runs as root.
        assertEquals("root", fileService.getFileOwner(f));
        fileService.setFileOwner(f, "daemon");
        fileService.setFileOwnerGroup(f, "daemon");
        assertEquals("daemon", fileService.getFileOwner(f));
        assertEquals("daemon", fileService.getFileOwnerGroup(f));

        // A failed chown must leave the owner unchanged, which is checked on the next lines.
        assertServiceError(2, () -> fileService.setFileOwner(f, "no-such-user-x"));
        assertServiceError(2, () -> fileService.setFileOwnerGroup(f, "no-such-group-x"));
        assertEquals("daemon", fileService.getFileOwner(f));
    }

    @Test
    public void timesAreSet() throws Exception {
        final String f = newFile("timed");
        Path p = new File(f).toPath();
        // The three times are in milliseconds. The test checks the second as the modified time and
        // the third as the access time.
        fileService.setFileTimes(f, 1000000000000L, 1100000000000L, 1200000000000L);
        BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class);
        assertEquals(1100000000000L, a.lastModifiedTime().toMillis());
        assertEquals(1200000000000L, a.lastAccessTime().toMillis());

        // setFileModified must change only the modified time; the access time set above must stay.
        fileService.setFileModified(f, 1300000000000L);
        a = Files.readAttributes(p, BasicFileAttributes.class);
        assertEquals(1300000000000L, a.lastModifiedTime().toMillis());
        assertEquals("access time kept", 1200000000000L, a.lastAccessTime().toMillis());

        fileService.setFileCreated(f, 1400000000000L);
        // The value given to setFileCreated is expected back from File.lastModified.
        assertEquals(1400000000000L, new File(f).lastModified());

        assertServiceError(2, () -> fileService.setFileModified(f + ".missing", 0));
    }

    @Test
    public void umaskIsReadAndSet() throws Exception {
        // The umask applies to the whole process, so the old value is restored in finally to keep
        // later tests unaffected.
        int old = fileService.getSystemUMask();
        try {
            fileService.setSystemUMask(027);
            assertEquals(027, fileService.getSystemUMask());
            // the process's new files follow it
            Process p = new ProcessBuilder("sh", "-c", "umask").start();
            assertEquals("0027", new BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine());
        } finally {
            fileService.setSystemUMask(old);
        }
    }

    @Test
    public void partitionsComeFromTheMountTable() throws Exception {
        String[] root = null;
        BufferedReader in = new BufferedReader(new FileReader("/etc/mnttab"));
        for (String line = in.readLine(); line != null && root == null; line = in.readLine()) {
            String[] fields = line.trim().split("\\s+");
            root = fields.length >= 4 && fields[1].equals("/") ? fields : null;
        }
        in.close();
        assertTrue(Arrays.asList(fileService.getPartitionNames()).contains("/"));
        assertEquals(root[2], fileService.getPartitionFormat("/"));
        // "/" counts as writable exactly when its option list contains "rw".
        assertEquals(Arrays.asList(root[3].split(",")).contains("rw"), fileService.isPartitionWritable("/"));
        // 64L << 20 is 67,108,864 bytes. This allows for free space changing between the two
        // readings.
        assertTrue(Math.abs(fileService.getPartitionFreeSpace("/") - new File("/").getUsableSpace()) < 64L << 20);
        // /dev/fd is expected to be type 2 and a disk slice type 1.
        assertEquals(2, fileService.getPartitionType("/dev/fd"));
        assertEquals(1, fileService.getPartitionType("/dev/dsk/c0t0d0s0"));

        // An unknown mount point is code 314 for the mount-table queries but code 2 for free
        // space.
        assertServiceError(314, () -> fileService.isPartitionWritable("/no/such/mount"));
        assertServiceError(314, () -> fileService.getPartitionFormat("/no/such/mount"));
        assertServiceError(2, () -> fileService.getPartitionFreeSpace("/no/such/mount"));
    }

    /**
     * Builds a folder holding a.txt, sub/b.txt, both or neither, to match each deletion mode.
     */
    private File folder(String name, boolean withFile, boolean withSubfolder) throws IOException {
        File f = new File(dir, name);
        f.mkdir();
        if (withFile) {
            new File(f, "a.txt").createNewFile();
        }
        if (withSubfolder) {
            new File(f, "sub").mkdir();
            new File(f, "sub/b.txt").createNewFile();
        }
        return f;
    }

    @Test
    public void directoriesAreDeletedInFourModes() throws Exception {
        // the plain files, then the folder
        File plain = folder("plain", true, false);
        // With both flags false only plain files and the folder itself are removed. A subfolder
        // makes the call fail with code 2 and leaves sub/b.txt in place.
        fileService.deleteDirectory(plain.getPath(), false, false);
        assertFalse(plain.exists());
        File nested = folder("nested", true, true);
        assertServiceError(2, () -> fileService.deleteDirectory(nested.getPath(), false, false));
        assertTrue(new File(nested, "sub/b.txt").exists());

        // the folder alone, only when empty
        File full = folder("full", true, false);
        // With the first flag true only the folder itself is removed, and a folder that still
        // holds a.txt fails with code 2.
        assertServiceError(2, () -> fileService.deleteDirectory(full.getPath(), true, false));
        assertTrue(new File(full, "a.txt").exists());
        File empty = folder("empty", false, false);
        fileService.deleteDirectory(empty.getPath(), true, false);
        assertFalse(empty.exists());

        // everything, by the shell and by the plain Java service
        fileService.deleteDirectory(folder("tree", true, true).getPath(), false, true);
        assertFalse(new File(dir, "tree").exists());
        fileService.deleteDirectory(folder("tree", true, true).getPath(), true, true);
        assertFalse(new File(dir, "tree").exists());

        // A recursive delete of "/" is refused with code 305.
        assertServiceError(305, () -> fileService.deleteDirectory("/", false, true));
    }

    @Test
    public void symbolicLinkIsMadeFollowedAndRemoved() throws Exception {
        String target = newFile("target.txt");
        Files.write(new File(target).toPath(), "hello".getBytes());
        String link = new File(dir, "link").getPath();
        fileService.createSymbolicLink(target, link, true);
        // The target and the link are in the same folder, and the link stores only "target.txt".
        // Reading through the link returns the target's bytes.
        assertEquals("target.txt", Files.readSymbolicLink(new File(link).toPath()).toString());
        assertEquals("hello", new String(Files.readAllBytes(new File(link).toPath())));

        fileService.removeSymbolicLink(link);
        // NOFOLLOW_LINKS tests the link itself rather than its target, which must still exist.
        assertFalse(Files.exists(new File(link).toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
        assertTrue(new File(target).exists());
    }

    @Test
    public void fileNamesWithIllegalCharactersAreRefused() throws Exception {
        fileService.validateFileName("setup-1.0_final.txt");
        // Letters, digits, '-', '_' and '.' are accepted; '?' is refused with code 315.
        assertServiceError(315, () -> fileService.validateFileName("what?.txt"));
    }

    @Test
    public void platformAnswers() throws Exception {
        assertEquals("/opt", fileService.getStandardInstallDirectory());
        assertEquals("/tmp", fileService.getTempDirectory());
        assertEquals("/usr/lib", fileService.getLibraryDirectory());
        assertTrue(fileService.supportsLongFileNames("/"));
        // Expects 0 under the JVM's real os.name, then a positive score with os.name forced to
        // SunOS. The real value is restored in finally.
        assertEquals("not Solaris", 0, fileService.getSystemCompatibility());
        String os = System.getProperty("os.name");
        System.setProperty("os.name", "SunOS");
        try {
            assertTrue(fileService.getSystemCompatibility() > 0);
        } finally {
            System.setProperty("os.name", os);
        }
    }
}
