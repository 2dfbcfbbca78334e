/*
 * Routes get, set and delete through Environment's per-session overlay, so changes are visible
 * only to later lookups in this JVM. initialize and makeUpdatePersistent do nothing.
 */
package com.installshield.wizard.platform.solaris.util;

import com.installshield.wizard.platform.common.environment.EnvironmentVariableManager;

/**
 * Manages the variables of the running process, through <code>Environment</code>. Nothing of
 * them is persisted.
 */
public class ProcessEnvironmentVariableManager extends EnvironmentVariableManager {

    public void initialize() {
    }

    public String getVariable(String name) {
        // Returns null for a name deleted this session, otherwise the value set this session,
        // otherwise the value the process started with.
        return Environment.getProcessEnvironmentVariable(name);
    }

    public void setVariable(String name, String value) {
        Environment.setProcessEnvironmentVariable(name, value);
    }

    public void deleteVariable(String name) {
        Environment.deleteProcessEnvironmentVariable(name);
    }

    public void makeUpdatePersistent() {
    }
}
