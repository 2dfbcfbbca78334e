// Stand-in for the installer framework: the platform part of a launcher bean.
package com.installshield.wizard.platform.common.launcher;

public abstract class AbstractLauncherExtra {

    protected abstract String getPlatformLauncherResource();

    protected abstract String getPlatformIdImpl();

    protected abstract String getVerifyClassResource();
}
