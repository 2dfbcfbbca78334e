// Stand-in for the installer framework: the base of every service implementor.
package com.installshield.wizard.service;

public abstract class AbstractServiceImplementor {
    WizardServices services;

    public WizardServices getServices() {
        return services;
    }

    protected void initialized() {
    }

    public void logEvent(Object source, String type, Object message) {
        System.err.println(type + ": " + message);
    }
}
