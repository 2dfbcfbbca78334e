package com.installshield.wizard.platform.solaris.util;

import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.IOException;
import java.net.URL;

/**
 * Class to load the native library on a Solaris platform
 * from a resource library 
 */
public class LibraryLoader {
    // Directory in the classpath where the library can be found
    private static final String solarisPPKSubdir = "reslib/solarisppk/";
    private static final String sparcSubdir = "sparc";
    private static final String sparc64Subdir = "sparcv9";
    private static final String x86Subdir = "x86";
    
    private static final String sharedLibName = "/libsolarisppk.so";
    
    public static void loadLibrary(WizardServices trueServices)
    {
        String arch = System.getProperty("os.arch");

         String libPath = solarisPPKSubdir + arch + sharedLibName;
	   
         try
         {
            URL soURL = ((WizardServicesImpl) trueServices).getServiceResource(libPath);
            com.installshield.util.LibraryLoader.loadLibrary(soURL);
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      
    }

}
