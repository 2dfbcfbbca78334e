// Stand-in for the installer framework: one place environment variables are kept, such as a login script.
package com.installshield.wizard.platform.common.environment;

import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

public abstract class EnvironmentVariableManager {

    public abstract void initialize() throws IOException;

    public abstract String getVariable(String name);

    public abstract void setVariable(String name, String value);

    public abstract void deleteVariable(String name);

    public abstract void makeUpdatePersistent() throws ServiceException;

    public void appendVariable(String name, String value, String delim) {
        String old = getVariable(name);
        setVariable(name, old == null || old.length() == 0 ? value : old + delim + value);
    }

    public void prependVariable(String name, String value, String delim) {
        String old = getVariable(name);
        setVariable(name, old == null || old.length() == 0 ? value : value + delim + old);
    }

    public void unAppendVariable(String name, String value, String delim) {
        String old = getVariable(name);
        if (value.equals(old)) {
            deleteVariable(name);
        } else if (old != null && old.endsWith(delim + value)) {
            setVariable(name, old.substring(0, old.length() - delim.length() - value.length()));
        }
    }

    public void unPrependVariable(String name, String value, String delim) {
        String old = getVariable(name);
        if (value.equals(old)) {
            deleteVariable(name);
        } else if (old != null && old.startsWith(value + delim)) {
            setVariable(name, old.substring(value.length() + delim.length()));
        }
    }
}
