// Stand-in for the installer framework: holds the service implementors and the plug-in's resources.
package com.installshield.wizard.service;

import java.net.URL;
import java.util.Hashtable;

public class WizardServicesImpl implements WizardServices {
    private final Hashtable services = new Hashtable();

    public void setService(String name, AbstractServiceImplementor impl) {
        services.put(name, impl);
        impl.services = this;
        impl.initialized();
    }

    public Object getService(String name) throws ServiceException {
        return services.get(name);
    }

    public URL getServiceResource(String path) {
        return WizardServicesImpl.class.getClassLoader().getResource(path);
    }
}
