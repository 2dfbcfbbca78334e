// Stand-in for the installer framework: its product registry, kept in memory.
package com.installshield.product.service.registry;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.util.Enumeration;
import java.util.Vector;

public class PureJavaRegistryServiceImpl extends AbstractServiceImplementor {
    private final Vector products = new Vector();
    private final Vector modified = new Vector();

    public void initializeRegistry() throws ServiceException {
    }

    public void finalizeRegistry() throws ServiceException {
    }

    public void setSoftwareObject(SoftwareObject object) throws ServiceException {
        putSoftwareObject(object, true);
    }

    protected void putSoftwareObject(SoftwareObject object, boolean isModified) {
        products.removeElement(find(products, object.getKey()));
        modified.removeElement(find(modified, object.getKey()));
        products.addElement(object);
        if (isModified) {
            modified.addElement(object);
        }
    }

    private SoftwareObject find(Vector objects, SoftwareObjectKey key) {
        for (int i = 0; i < objects.size(); i++) {
            SoftwareObject object = (SoftwareObject) objects.elementAt(i);
            if (object.getKey().equalsWithInstance(key)) {
                return object;
            }
        }
        return null;
    }

    public SoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        return find(products, key);
    }

    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        SoftwareObject object = find(products, key);
        products.removeElement(object);
        modified.removeElement(object);
    }

    public SoftwareObjectKey updateSoftwareObjectKeyVersion(SoftwareObjectKey key, SoftwareObjectKey newKey) throws ServiceException {
        SoftwareObject object = getSoftwareObject(key);
        removeSoftwareObject(key);
        ((GenericSoftwareObject) object).setKey(newKey);
        setSoftwareObject(object);
        return newKey;
    }

    public Enumeration getModifiedSoftwarePackages() {
        return ((Vector) modified.clone()).elements();
    }
}
