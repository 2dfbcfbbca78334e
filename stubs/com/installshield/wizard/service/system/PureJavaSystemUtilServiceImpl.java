// Stand-in for the installer framework: the system utility service that platform packs extend.
package com.installshield.wizard.service.system;

import com.installshield.wizard.service.AbstractServiceImplementor;

import java.util.Enumeration;
import java.util.Vector;

public class PureJavaSystemUtilServiceImpl extends AbstractServiceImplementor {
    private boolean logoutRequired;
    private final Vector filesToDelete = new Vector();
    private final Vector directoriesToDelete = new Vector();

    public void setLogoutRequired(boolean logoutRequired) {
        this.logoutRequired = logoutRequired;
    }

    public boolean isLogoutRequired() {
        return logoutRequired;
    }

    public void addFileToDeleteOnExit(String file) {
        filesToDelete.addElement(file);
    }

    public void addDirectoryToRecursivelyDeleteOnExit(String dir) {
        directoriesToDelete.addElement(dir);
        addFileToDeleteOnExit(dir);
    }

    public Enumeration filesToDeleteOnExit() {
        return ((Vector) filesToDelete.clone()).elements();
    }

    public void removeFileToDeleteOnExit(String file) {
        filesToDelete.removeElement(file);
    }

    public Enumeration directoriesToRecursivelyDeleteOnExit() {
        return ((Vector) directoriesToDelete.clone()).elements();
    }
}
