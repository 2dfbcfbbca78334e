/*
 * Registers the five Solaris services with one WizardServicesImpl and opens the registry. It then
 * prints the platform id, each service's compatibility score and one line for each partition the
 * file service reports, and runs the end-of-run steps. Every value comes from the service objects
 * and goes only to standard output. The partition names from the file service drive the
 * per-partition queries. Services are registered before any call on them, and the registry is
 * opened before it is finalized.
 */
import com.installshield.wizard.platform.solaris.SolarisFileServiceImpl;
import com.installshield.wizard.platform.solaris.SolarisJVMServiceImpl;
import com.installshield.wizard.platform.solaris.SolarisRegistryServiceImpl;
import com.installshield.wizard.platform.solaris.SolarisSecurityServiceImpl;
import com.installshield.wizard.platform.solaris.SolarisSystemUtilServiceImpl;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServicesImpl;

/**
 * Starts the Solaris services the way the installer framework does: each set under its name,
 * which initializes it; then shows what they report of this machine, and ends the run as the
 * framework does.
 */
public class SolarisPlatformExample {

    public static void main(String[] args) throws ServiceException {
        WizardServicesImpl services = new WizardServicesImpl();
        SolarisFileServiceImpl file = new SolarisFileServiceImpl();
        SolarisSecurityServiceImpl security = new SolarisSecurityServiceImpl();
        SolarisSystemUtilServiceImpl systemUtil = new SolarisSystemUtilServiceImpl();
        SolarisRegistryServiceImpl registry = new SolarisRegistryServiceImpl();
        SolarisJVMServiceImpl jvm = new SolarisJVMServiceImpl();
        // These names are the ones that lookups such as services.getService("fileService") use, so
        // changing a name breaks those lookups.
        services.setService("fileService", file);
        services.setService("securityService", security);
        services.setService("systemUtilService", systemUtil);
        services.setService("registryService", registry);
        services.setService("jvmService", jvm);
        // Opens the registry explicitly; it pairs with finalizeRegistry at the end of main.
        registry.initializeRegistry();

        // Prints solaris.platform.x86 on an x86 os.arch and solaris.platform.sparc otherwise.
        System.out.println("platform: " + jvm.getPlatformId());
        // Each score is above 0 only when os.name is SunOS or Solaris, so off Solaris this line
        // prints zeros.
        System.out.println("compatibility: file " + file.getSystemCompatibility()
                + ", security " + security.getSystemCompatibility()
                + ", systemUtil " + systemUtil.getSystemCompatibility()
                + ", registry " + registry.getSystemCompatibility()
                + ", jvm " + jvm.getSystemCompatibility());
        // The names are mount points read from the system mount table, for example "/".
        String[] partitions = file.getPartitionNames();
        for (int i = 0; i < partitions.length; i++) {
            // The try is inside the loop so that one failing partition does not stop the rest. An
            // unknown mount, for instance, prints the exception message and the loop continues.
            try {
                System.out.println(partitions[i] + "  " + file.getPartitionFormat(partitions[i])
                        + (file.isPartitionWritable(partitions[i]) ? "  writable  " : "  read-only  ")
                        + file.getPartitionFreeSpace(partitions[i]) + " bytes free");
            } catch (ServiceException e) {
                System.out.println(partitions[i] + "  " + e.getMessage());
            }
        }

        // The closing steps run in this order: utility cleanup, then writing the registry back,
        // then deletions that happen at exit.
        systemUtil.cleanup();
        registry.finalizeRegistry();
        systemUtil.deleteFilesAfterExit();
    }
}
