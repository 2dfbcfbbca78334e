package com.installshield.wizard.platform.solaris;

import com.installshield.boot.CoreFileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.LockedFilesHandler;
import com.installshield.wizard.platform.common.environment.BashShellManager;
import com.installshield.wizard.platform.common.environment.BourneShellManager;
import com.installshield.wizard.platform.common.environment.CShellManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManagerGroup;
import com.installshield.wizard.platform.solaris.util.Environment;
import com.installshield.wizard.platform.solaris.util.LibraryLoader;
import com.installshield.wizard.platform.solaris.util.LockedFileUtils;
import com.installshield.wizard.platform.solaris.util.ProcessEnvironmentVariableManager;
import com.installshield.wizard.platform.solaris.util.SystemCompatability;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;
import com.installshield.wizard.service.system.SystemUtilServiceImplementor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Environment variables are written both to shell login scripts (user or system scope) and to the
 * running process. Delete-on-exit files are handed to an external cleanup executable.
 */
public class SolarisSystemUtilServiceImpl extends PureJavaSystemUtilServiceImpl implements SystemUtilServiceImplementor, LockedFilesHandler {
    public static final String PLATFORM_ID = "solaris";
	private static final String systemCshScript = "/etc/csh.login";
	private static final String userCshScript = ".login";
	private static final String systemBourneScript = "/etc/profile";
	private static final String userBourneScript = ".profile";
	private static final String userBashProfileScript = ".bash_profile";
	private static final String userBashLoginScript = ".bash_login";
	
	/**
	 * Shared by all instances and built once per JVM, so login scripts that appear after the first
	 * call are not picked up.
	 */
	private static EnvironmentVariableManagerGroup userEnvVarGroup;
	private static EnvironmentVariableManagerGroup systemEnvVarGroup;
	// ensures the environment changes are persisted only once
	private static boolean envVarsCleanedUp = false;
	
	/**
	 * Created lazily by getEnvVarGroup. Every mutator calls that first, which is why they use this
	 * field without a null check.
	 */
	private ProcessEnvironmentVariableManager currentProcessEnvVarManager;

    /**
     * Appends a specified value to an environment variable.
     *
     * @exception ServiceException if this operation cannot be performed
     */    
    public void appendEnvironmentVariable(String name,
                                          String value,
                                          String delim,
                                          int scope) throws ServiceException {
                                          
        verifyVariableName(name);
        
        // update manager(s) as required for files to be persistent
        EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
        // A null group (non-root system scope, or a scope other than 1 or 2) changes only the
        // process variable and requests no logout.
        if (group != null) {
            group.appendVariable(name,value,delim);
            setLogoutRequired(true);
        }
                
        // append to process vars
        currentProcessEnvVarManager.appendVariable(name,value,delim);
        
    }

    public void cleanup() throws ServiceException {
        // Persists both groups only on the first call in this JVM, even across instances. Later
        // calls do nothing.
        if (!envVarsCleanedUp) {
            if (userEnvVarGroup != null) {
                userEnvVarGroup.makeUpdatePersistent();
            }
            if (systemEnvVarGroup != null) {
                systemEnvVarGroup.makeUpdatePersistent();
            }
            envVarsCleanedUp = true;
        }
	}

    /**
     * Deletes the specified environment variable in user scope.
     *
     * @exception ServiceException if this operation cannot be performed
     */    
    public void deleteEnvironmentVariable(String name) throws ServiceException {
        // 2 is the user scope as handled in getEnvVarGroup.
        deleteEnvironmentVariable(name, 2);
    }

    /**
     * Deletes a user environment variable.
     * This method deletes from persistent storage.  The last argument
     * further specifies how the variable is to be deleted.
     *
     * @exception ServiceException if this operation cannot be performed
     */
    public void deleteEnvironmentVariable(String name, int scope) throws ServiceException {

        verifyVariableName(name);

        // update manager(s) as required for files to be persistent
        EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
        if (group != null) {
            group.deleteVariable(name);
            setLogoutRequired(true);
        }
        
        // delete from process vars
        currentProcessEnvVarManager.deleteVariable(name);
    }

    public void deleteFilesAfterExit() {

        say("deleteFilesAfterExit()");
        	 
        //
        // verify the cleanup executable exists
        //
        String exeFn = LockedFileUtils.getLockedFileRemover();
        // Without the cleanup executable nothing is scheduled and the queued files stay in place.
        if (exeFn == null || !new File(exeFn).exists()) {
            if (System.getProperty("is.debug") != null) {
                System.out.println("Cleanup script does not exist: " + exeFn);
            }
            return;
        }
        
        //
        // write the list of files to be deleted to a temp file and hand it
        // to the cleanup executable.
        //
        CoreFileUtils.clearTempFile(exeFn);

        // make sure we don't try to delete the cleanup executable
        removeFileToDeleteOnExit(exeFn);

        // write the dirs to delete file before we write the rest of the 
        // file stuff so that we don't delete the listed files before 
        // the 'dirsToDelete' has run.
        String dirsToDelete = writeDirsToDelete();
        // The executable and the directory list must still exist when the cleanup executable runs
        // after this JVM. So both are taken out of the temp-file set and the delete-on-exit queue,
        // and are listed in the -F file instead.
        CoreFileUtils.clearTempFile(dirsToDelete);

        // remove the dirsToDelete file from the filesToDeleteOnExit list;
        // it is passed to the cleanup script separately.
        removeFileToDeleteOnExit(dirsToDelete);


        // get enumeration of files to delete and process
        Enumeration e = filesToDeleteOnExit();
        // Enumerated only after writeDirsToDelete, which has already taken the recursive-delete
        // directories out of this queue. With no file and no directory queued, no command runs,
        // and only the list file, the executable and the list's parent directory are removed here.
        if (!e.hasMoreElements() && !directoriesToRecursivelyDeleteOnExit().hasMoreElements()) {

           // no files to delete, just delete the directory list file, the
           // cleanup executable and their parent directory.
           try {
               // file names
               String dirToDelete = CoreFileUtils.getParent(dirsToDelete);

               // delete the files
               new File(dirsToDelete).delete();
               new File(exeFn).delete();
               // File.delete removes a directory only when it is empty, so this succeeds only once
               // its contents are gone.
               new File(dirToDelete).delete();

           } catch(Exception ex) {
               ex.printStackTrace();
           }
           return;
        }
        
        String filesToDeleteFn = null;
        PrintWriter filesToDeletePW = null;
        try {
            // create a file to store name of files for the script to delete
	        filesToDeleteFn = CoreFileUtils.createTempFile();
	        FileOutputStream ptOut = new FileOutputStream(filesToDeleteFn);
	        filesToDeletePW = new PrintWriter(ptOut);
	        
	    	// write names of files to delete to this private text file
	        while (e.hasMoreElements()) {
	            String fileToDelete = (String) e.nextElement();

                // write to a file for the executable to delete
                filesToDeletePW.println(fileToDelete);

                // Each name leaves the queue as it is written, so a later call does not list it
                // again.
                removeFileToDeleteOnExit(fileToDelete);
	        }
	        
	        // then add the names of the executable and our temp file to delete also
	        filesToDeletePW.println(exeFn);
	        
	        // add the list of files to delete to this list of files to delete!
	        filesToDeletePW.println(filesToDeleteFn);

            // and the list of recursive directory deletes for the cleanup 
            // processing.
            filesToDeletePW.println(dirsToDelete);
	        
	        // The list ends with the executable, this list file and the directory list, so the
	        // cleanup run also removes its own inputs. The writer is set to null after closing so
	        // the finally block does not close it again.
	        filesToDeletePW.flush();
	        filesToDeletePW.close();
	        filesToDeletePW = null;

	        // remove the list of files file 
	        CoreFileUtils.clearTempFile(filesToDeleteFn);
	        
	        // build command line args
	        Vector cmdVec = new Vector(10);
	        // Resulting command: exe -F <list> [-R <dirs>] [-d], which is five elements with a
	        // directory list and no debug flag.
	        cmdVec.addElement(exeFn);
	        cmdVec.addElement("-F");
	        cmdVec.addElement(filesToDeleteFn);
	         
            // add this always if not null or empty
            if ((dirsToDelete != null) && (dirsToDelete.length() > 0)) {
	            // writeDirsToDelete returns an empty string when its temp file could not be
	            // created, and -R is then left out.
	            cmdVec.addElement("-R");
	            cmdVec.addElement(dirsToDelete);
	        }
	        
	        // add the debug flag if needed
	        if (System.getProperty("is.debug") != null) {
	            cmdVec.addElement("-d"); 
	        }

	        String[] cmdArray = new String[cmdVec.size()];
	
	        say("running cmdArray:");
	        for (int i = 0; i < cmdVec.size(); i++) {
	            cmdArray[i] = (String)cmdVec.elementAt(i);
                say("  " + cmdArray[i]);
	        }
	        
	        // Not waited for, so the cleanup runs on its own and its exit status is never read.
	        Runtime.getRuntime().exec(cmdArray);
		        
        } catch (Exception ex) {
            // Failures are only printed, so deleteFilesAfterExit never throws.
            ex.printStackTrace();
        } finally {
            if (filesToDeletePW != null) {
                filesToDeletePW.close();
            }
        }
            
    }
    
    private EnvironmentVariableManagerGroup getEnvVarGroup(int scope) 
            throws ServiceException {
            
        EnvironmentVariableManagerGroup result = null;
        
        // load up the current process manager if necessary
        if (currentProcessEnvVarManager == null) {
            currentProcessEnvVarManager = new ProcessEnvironmentVariableManager();
        }
        
        try {
            // System scope is used only for root. For anyone else, scope 1 falls to the else
            // branch, matches nothing there, and null is returned.
            if ((scope == 1) && (System.getProperty("user.name").equals("root"))) {
                // we need all system scripts as file scripts
                // builds once for all installs
                if (systemEnvVarGroup == null) {
                    systemEnvVarGroup = new EnvironmentVariableManagerGroup(); 
                    
	                // Only scripts that already exist are managed, and none are created. An empty
	                // group is still returned, so callers still request a logout.
	                String fn = systemBourneScript;
                    File f = new File(fn);
                    if (f.exists()) {
                        EnvironmentVariableManager mgr = new BourneShellManager(fn);
                        mgr.initialize();
                        systemEnvVarGroup.add(mgr);
                    }
                    
	                fn = systemCshScript;
                    f = new File(fn);
                    if (f.exists()) {
                        EnvironmentVariableManager mgr = new CShellManager(fn);
                        mgr.initialize();
	                    systemEnvVarGroup.add(mgr);
                    }
                }
                // get the system group
                result = systemEnvVarGroup;
            } else {
                
                // user scope
                if (scope == 2) {
                    // we need all user scripts as file scripts
                    // builds once!
                    if (userEnvVarGroup == null) {
                        // Bourne, both bash scripts and csh are each updated when present, so a
                        // change reaches every shell that reads one of them.
                        userEnvVarGroup = new EnvironmentVariableManagerGroup(); 

	                    // Bourne
	                    File f = new File(System.getProperty("user.home"),userBourneScript);
	                    if (f.exists()) {
	                        EnvironmentVariableManager mgr = new BourneShellManager(f.getAbsolutePath());
	                        mgr.initialize();
	                        userEnvVarGroup.add(mgr);
	                    }

	                    // Bash (prof)
	                    f = new File(System.getProperty("user.home"),userBashProfileScript);
	                    if (f.exists()) {
	                        EnvironmentVariableManager mgr = new BashShellManager(f.getAbsolutePath());
	                        mgr.initialize();
	                        userEnvVarGroup.add(mgr);
	                    }
	                    
	                    // Bash (login)
	                    f = new File(System.getProperty("user.home"),userBashLoginScript);
	                    if (f.exists()) {
	                        EnvironmentVariableManager mgr = new BashShellManager(f.getAbsolutePath());
	                        mgr.initialize();
	                        userEnvVarGroup.add(mgr);
	                    }
	                    
	                    // C-shell
	                    f = new File(System.getProperty("user.home"),userCshScript);
	                    if (f.exists()) {
	                        EnvironmentVariableManager mgr = new CShellManager(f.getAbsolutePath());
	                        mgr.initialize();
	                        userEnvVarGroup.add(mgr);
	                    }
                    }
                    // get the user group
                    result = userEnvVarGroup;
                }
            }
            
        } catch (IOException e) {
            // A failing initialize aborts the call with ServiceException.
            throw new ServiceException(e);
        }
    
        return result;
    }

    /**
     * Gets an environment variable from the current process.
     * <p>
     * This implementation retrieves environment variables which have been 
     * persisted, as well as those which have been set from the JVM runtime
     * itself or from the install script during the current session.The returned 
     * value may differ from what the system reports outside of this session. 
     *
     * @exception ServiceException if this operation cannot be performed
     */    
    public String getEnvironmentVariable(String name) throws ServiceException {

        // Reads from the process environment via Environment, not from the login scripts.
        // getRawEnvironmentVariable reads those.
        return Environment.getProcessEnvironmentVariable(name);
        
    }
    
    protected String getPlatformIdImpl() {
        return PLATFORM_ID;
    }

    /**
     * Returns the value held in the login scripts of that scope, or null when the scope has no
     * group.
     */
    public String getRawEnvironmentVariable(String name, int scope) throws ServiceException {
        verifyVariableName(name);
        EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
        if (group != null) {
            return group.getVariable(name);
        }
        return null;
    }

    /**
     * Returns the system compatibility score.
     *
     * @return the system compatibility score
     */
    public int getSystemCompatibility() {
        return SystemCompatability.getScore();
    }
    
	protected void initialized() {
		super.initialized();
        LockedFileUtils.initializeLockedFileSupport(getServices());
        LibraryLoader.loadLibrary(getServices());
	}

    /**
     * Prepends a specified value to an environment variable.
     *
     * @exception ServiceException if this operation cannot be performed
     */    
    public void prependEnvironmentVariable(String name,
                                           String value,
                                           String delim,
                                           int scope) throws ServiceException {
                                            
        verifyVariableName(name);
        
        EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);

        // update manager(s)
        if (group != null) {
            group.prependVariable(name,value,delim);
            setLogoutRequired(true);
        }
        
        // prepend to process vars
        currentProcessEnvVarManager.prependVariable(name,value,delim);

    }

    /**
     * Prints only when the is.debug system property is set, to any value.
     */
    private void say(String s) {

        if (System.getProperty("is.debug") != null) {
            System.out.println("SolarisSystemUtilServiceImpl: " + s);
        }
        
    }
	
    /**
     * Sets the value of an environment variable.
     * The set variable is accessible to subsequent processes.
     * By default the variable will be set such that it is retained
     * persistently.
     *
     * @exception ServiceException if this operation cannot be performed
     */    
    public void setEnvironmentVariable(String name, String value) throws ServiceException {
        // default to user scope 
        setEnvironmentVariable(name, value, 2);
    }
    
	/**
	 * Scope 1 is system (root only) and 2 is user. Any other value changes only the current
	 * process.
	 */
	public void setEnvironmentVariable(String name, String value, int scope) throws ServiceException {

        verifyVariableName(name);

        EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
        if (group != null) {
            group.setVariable(name,value);
            setLogoutRequired(true);
        }

        // update process vars
        currentProcessEnvVarManager.setVariable(name, value);
	}

    /**
     * Unappends a specified value to an environment variable.
     *
     * @exception ServiceException if this operation cannot be performed
     */    
    public void unAppendEnvironmentVariable(String name,
                                          String value,
                                          String delim,
                                          int scope) throws ServiceException {

        verifyVariableName(name);

        // update manager(s) as required for files to be persistent
        EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
        if (group != null) {
            group.unAppendVariable(name,value,delim);
            setLogoutRequired(true);
        }
        
        // unappend from process vars
        currentProcessEnvVarManager.unAppendVariable(name,value,delim);

    }
    
    /**
     * UnPrepend a value from the environment.
     *
     * @exception ServiceException if this operation cannot be performed
     */    
    public void unPrependEnvironmentVariable(String name,
                                            String value,
                                            String delim,
                                            int scope) throws ServiceException {
                                            
        verifyVariableName(name);
        
        EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
        if (group != null) {
            group.unPrependVariable(name,value,delim);
            setLogoutRequired(true);
        }
        
        // unprepend from process vars
        currentProcessEnvVarManager.unPrependVariable(name,value,delim);
        
    }

    private void verifyVariableName(String name) throws ServiceException {
        // A null or empty name fails with ServiceException 399 before any group or process
        // variable is touched.
        if (name == null || name.length() == 0) {
            throw new ServiceException(399, 
                LocalizedStringResolver.resolve(
                        "com.installshield.wizard.platform.solaris.i18n.SolarisResources",
                        "systemUtil.variableNameRequired"));
        }
    }




    /**
     * Returns the temp file name, or an empty string if no temp file could be created. Write
     * errors are reported only under is.debug, and the file may then be partial or empty.
     */
    private String writeDirsToDelete() {

        //
        // Write a file containing the list of directories to recursively 
        // delete (the -R flag of the cleanup script), and then make sure we
        // remove them from the cleanup queue. The file will be 
        // given to the cleanup script for processing.
        //
        PrintWriter dirsToDeletePW = null;
        String fileName = "";
        try {
            Enumeration dda = directoriesToRecursivelyDeleteOnExit();
            fileName = CoreFileUtils.createTempFile();
            FileOutputStream fos = new FileOutputStream(fileName);
            dirsToDeletePW = new PrintWriter(fos);
            // write the directory list.
            while (dda.hasMoreElements()) {
                String dirsToDeleteHolder = (String)dda.nextElement();
                dirsToDeletePW.println(dirsToDeleteHolder);

                // now we remove the directory from the list of files to delete
                removeFileToDeleteOnExit(dirsToDeleteHolder);
            }
        } catch(IOException io) {
            if (System.getProperty("is.debug") != null) {
                System.out.println("Unable to write file containing "
                    + "directories to recursively delete: " + io);
                io.printStackTrace();
            }
        } finally {
            if (dirsToDeletePW != null) {
                dirsToDeletePW.close();
            }
        }
        return fileName;
    }
    
}
