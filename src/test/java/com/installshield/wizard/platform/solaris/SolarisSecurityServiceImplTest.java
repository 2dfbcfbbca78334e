/*
 * Tests the Solaris security service by creating and deleting a real group and user. The results
 * are checked with getent, id, the user's /etc/shadow field and perl's crypt. Each test takes the
 * service from a freshly started PlatformServices host. Afterwards, the test user and group are
 * deleted whatever state they are in, and the host is stopped. Of the /etc/shadow and /etc/passwd
 * backups, only those that did not exist before the test are removed.
 */
package com.installshield.wizard.platform.solaris;

import static com.installshield.wizard.platform.solaris.PlatformServices.assertServiceError;
import static com.installshield.wizard.platform.solaris.PlatformServices.output;
import static com.installshield.wizard.platform.solaris.PlatformServices.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.installshield.boot.CoreFileUtils;
import com.installshield.wizard.service.security.GroupSpecification;
import com.installshield.wizard.service.security.UserSpecification;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SolarisSecurityServiceImplTest {
    private static final String group = "isppktestgroup";
    private static final String user = "isppktestuser";
    private static final String[] backups = { "/etc/shadow.backup", "/etc/passwd.backup" };
    /**
     * Whether each backup existed before the test, matched index for index with backups. Only the
     * ones absent before are deleted afterwards, so a backup the host already had is kept.
     */
    private boolean[] backupsBefore = new boolean[backups.length];
    private SolarisSecurityServiceImpl security;

    @Before
    public void start() throws Exception {
        for (int i = 0; i < backups.length; i++) {
            backupsBefore[i] = new File(backups[i]).exists();
        }
        security = (SolarisSecurityServiceImpl) PlatformServices.start().getService("securityService");
    }

    @After
    public void removeWhatWasCreated() throws Exception {
        // Exit statuses are ignored, because the delete tests may already have removed the user or
        // group.
        run("/usr/sbin/userdel", user);
        run("/usr/sbin/groupdel", group);
        for (int i = 0; i < backups.length; i++) {
            if (!backupsBefore[i]) {
                new File(backups[i]).delete();
            }
        }
        PlatformServices.stop();
    }

    @Test
    public void groupIsCreatedAndDeletedOnce() throws Exception {
        security.createGroup(new GroupSpecification(group));
        // A repeated create must throw nothing and leave the group in place.
        security.createGroup(new GroupSpecification(group));
        assertEquals(0, run("getent", "group", group));

        security.deleteGroup(group);
        // A second delete of a missing group must also throw nothing.
        security.deleteGroup(group);
        assertNotEquals(0, run("getent", "group", group));

        // A colon separates the fields of /etc/group, so groupadd refuses this name. The message
        // must carry groupadd's exit status.
        assertEquals("Error creating group: groupadd exited with status 3",
                assertServiceError(2, () -> security.createGroup(new GroupSpecification("bad:name"))).getMessage());
    }

    @Test
    public void userIsCreatedWithACryptedPasswordAndDeleted() throws Exception {
        security.createUser(new UserSpecification(user, "s3cret"));
        assertEquals(0, run("id", user));
        // The second colon-separated field of the user's /etc/shadow line is the stored password
        // hash.
        String crypted = output("sh", "-c", "grep '^" + user + ":' /etc/shadow | cut -d: -f2");
        // 13 characters is the length of a traditional DES crypt hash: 2 salt characters followed
        // by 11 hash characters.
        assertEquals(13, crypted.length());
        // Crypting the password again with the hash's first two characters as salt must give the
        // same string, which proves the stored value is the crypt of s3cret.
        assertEquals(crypted, output("perl", "-e", "print crypt($ARGV[0], $ARGV[1])", "s3cret", crypted.substring(0, 2)));
        // the copies of the hashes: a backup for root alone, and no temp file left
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(backups[0]))));
        // Every file in the CoreFileUtils temp folder is scanned; none may still hold the user's
        // name followed by a colon. The folder is found by creating one more temp file in it.
        for (File f : new File(CoreFileUtils.createTempFile()).getParentFile().listFiles()) {
            assertFalse(new String(Files.readAllBytes(f.toPath())).contains(user + ":"));
        }

        security.deleteUser(user);
        assertNotEquals(0, run("id", user));
        // Unlike deleting a missing group, deleting a user that no longer exists is expected to
        // fail, with userdel's exit status in the message.
        assertEquals("Error deleting user: userdel exited with status 6",
                assertServiceError(2, () -> security.deleteUser(user)).getMessage());
    }

    @Test
    public void passwordIsNotSetWithoutItsBackup() throws Exception {
        // A folder sitting where the shadow backup would be written makes that write fail. The
        // create must then fail, and the shadow field must not become a 13-character hash.
        assertTrue(new File(backups[0]).mkdir());
        assertServiceError(0, () -> security.createUser(new UserSpecification(user, "s3cret")));
        assertNotEquals(13, output("sh", "-c", "grep '^" + user + ":' /etc/shadow | cut -d: -f2").length());
    }

    @Test
    public void currentUserIsAdminAndCanWriteExistingFiles() throws Exception {
        assertTrue(security.isCurrentUserAdmin());
        File file = File.createTempFile("writable", ".txt");
        assertTrue(security.canCurrentUserWrite(file.getPath()));
        file.delete();
        // Once deleted, the path no longer exists, and a missing file is expected to count as not
        // writable.
        assertFalse(security.canCurrentUserWrite(file.getPath()));

        // Only the user.name property changes, so the admin check is expected to go by that name.
        // The old value is restored in finally so that later tests still see the admin.
        String name = System.setProperty("user.name", "nobody");
        try {
            assertFalse(security.isCurrentUserAdmin());
        } finally {
            System.setProperty("user.name", name);
        }
    }
}
