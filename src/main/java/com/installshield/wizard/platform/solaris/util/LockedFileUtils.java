package com.installshield.wizard.platform.solaris.util;

import com.installshield.boot.CoreFileUtils;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Class to create a handler (actually another file) that will respond
 * to any locked file problems that are encountered.  
 */
public class LockedFileUtils {
    // Directory in the classpath where the script can be found
    private static final String solarisPPKSubdir = "reslib/solarisppk/";
    private static final String lockedFileScriptName = "gulf.sh";
    private static String gulfHandler = null;
    
    public static String getLockedFileRemover() {
        return gulfHandler;
    }
    
    // Extract the handler from resources and set permissions on the file
    public static void initializeLockedFileSupport(WizardServices trueServices)
    {
        try {
            String scriptPath = solarisPPKSubdir + lockedFileScriptName;
            URL scriptURL = ((WizardServicesImpl) trueServices).getServiceResource(scriptPath);
            
            if(scriptURL != null) {
                gulfHandler = CoreFileUtils.createTempFile(scriptURL, lockedFileScriptName);
                CoreFileUtils.clearTempFile(gulfHandler);
                CoreFileUtils.clearTempFile(new File(gulfHandler).getParent());
            
                Runtime.getRuntime().exec(new String [] {"chmod", "744", gulfHandler}).waitFor();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
