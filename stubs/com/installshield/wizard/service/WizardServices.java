// Stand-in for the installer framework: the services a plug-in's implementors look up by name.
package com.installshield.wizard.service;

public interface WizardServices {
    Object getService(String name) throws ServiceException;
}
