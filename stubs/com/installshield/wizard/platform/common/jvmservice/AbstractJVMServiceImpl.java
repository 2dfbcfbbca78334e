// Stand-in for the installer framework: the JVM service that platform packs implement.
package com.installshield.wizard.platform.common.jvmservice;

import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

public abstract class AbstractJVMServiceImpl extends AbstractServiceImplementor {

    public abstract String getPlatformId();

    public abstract String getPlatformLauncherResource() throws ServiceException;

    public abstract int getSystemCompatibility();

    public abstract String getVerifyClassResource() throws ServiceException;
}
