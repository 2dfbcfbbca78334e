// Stand-in for the installer framework: Unix commands shared by the Unix platform packs.
package com.installshield.wizard.platform.common.util;

import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.UserSpecification;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GenericUnixCommands {

    public static void createSymbolicLink(String linkPath, String linkName, boolean relative) throws ServiceException {
        Path link = Paths.get(linkName).toAbsolutePath();
        Path target = Paths.get(linkPath).toAbsolutePath();
        try {
            Files.createSymbolicLink(link, relative ? link.getParent().relativize(target) : target);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public static void removeSymbolicLink(String link) throws ServiceException {
        try {
            if (!Files.isSymbolicLink(Paths.get(link))) {
                throw new ServiceException(2, "not a symbolic link: " + link);
            }
            Files.delete(Paths.get(link));
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public static void createUser(UserSpecification spec) throws ServiceException {
        try {
            CommandResult result = CommandUtils.executeCommand("/usr/sbin/useradd", new String[] { spec.getUserName() });
            if (result.getExitCode() != 0) {
                throw new ServiceException(2, "useradd exited with status " + result.getExitCode() + ": " + result.getStderr());
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        } catch (InterruptedException e) {
            throw new ServiceException(e);
        }
    }
}
