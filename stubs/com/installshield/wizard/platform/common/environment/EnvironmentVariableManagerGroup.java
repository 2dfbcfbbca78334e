// Stand-in for the installer framework: several variable managers changed together.
package com.installshield.wizard.platform.common.environment;

import com.installshield.wizard.service.ServiceException;

import java.util.Vector;

public class EnvironmentVariableManagerGroup {
    private final Vector managers = new Vector();

    public void add(EnvironmentVariableManager manager) {
        managers.addElement(manager);
    }

    private EnvironmentVariableManager manager(int i) {
        return (EnvironmentVariableManager) managers.elementAt(i);
    }

    public String getVariable(String name) {
        for (int i = 0; i < managers.size(); i++) {
            String value = manager(i).getVariable(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public void setVariable(String name, String value) {
        for (int i = 0; i < managers.size(); i++) {
            manager(i).setVariable(name, value);
        }
    }

    public void deleteVariable(String name) {
        for (int i = 0; i < managers.size(); i++) {
            manager(i).deleteVariable(name);
        }
    }

    public void appendVariable(String name, String value, String delim) {
        for (int i = 0; i < managers.size(); i++) {
            manager(i).appendVariable(name, value, delim);
        }
    }

    public void prependVariable(String name, String value, String delim) {
        for (int i = 0; i < managers.size(); i++) {
            manager(i).prependVariable(name, value, delim);
        }
    }

    public void unAppendVariable(String name, String value, String delim) {
        for (int i = 0; i < managers.size(); i++) {
            manager(i).unAppendVariable(name, value, delim);
        }
    }

    public void unPrependVariable(String name, String value, String delim) {
        for (int i = 0; i < managers.size(); i++) {
            manager(i).unPrependVariable(name, value, delim);
        }
    }

    public void makeUpdatePersistent() throws ServiceException {
        for (int i = 0; i < managers.size(); i++) {
            manager(i).makeUpdatePersistent();
        }
    }
}
