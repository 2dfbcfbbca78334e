// Stand-in for the installer framework: its legacy product registry, kept in memory.
package com.installshield.product.service.legacyregistry;

import com.installshield.product.LegacySoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.service.registry.PureJavaRegistryServiceImpl;
import com.installshield.wizard.service.ServiceException;

public class LegacyPureJavaRegistryServiceImpl extends PureJavaRegistryServiceImpl {

    public void insertIntoVPD(SoftwareObjectKey key, LegacySoftwareObject object, boolean modified) {
        putSoftwareObject(object, modified);
    }

    public LegacySoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        return (LegacySoftwareObject) super.getSoftwareObject(key);
    }
}
