package com.installshield.wizard.platform.solaris;

import com.installshield.boot.CoreFileUtils;
import com.installshield.wizard.platform.common.util.GenericUnixCommands;
import com.installshield.wizard.platform.common.util.UnixCrypt;
import com.installshield.wizard.platform.solaris.util.SystemCompatability;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.GroupSpecification;
import com.installshield.wizard.service.security.PureJavaSecurityServiceImpl;
import com.installshield.wizard.service.security.SecurityServiceImplementor;
import com.installshield.wizard.service.security.UserSpecification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.StringTokenizer;

/**
 *  Implements the <code>SecurityServiceImplementor</code> interface.
 */
public class SolarisSecurityServiceImpl extends PureJavaSecurityServiceImpl implements SecurityServiceImplementor {

    /**
     * Determines if the current user has write permissions for the specified target.
     *
     * @return whether the target can be written by the current user
     * @exception ServiceException if this operation cannot be performed
     */    
    public boolean canCurrentUserWrite(String target) throws ServiceException {
        // File.canWrite is false when the target does not exist, so a file that is not yet created
        // reports false even if its directory is writable.
        return (new File(target)).canWrite(); 
    }  

     /**
      * Copies fromname over toname. Any failure is printed and thrown on, so callers can tell
      * whether the copy took place. Both streams are closed in every case.
      */
     private void copyFile(String fromname, String toname) throws IOException {
         FileInputStream fin = null;
         FileOutputStream fout = null;

        try {
            File in = new File(fromname);
            File out = new File(toname);
            fin = new FileInputStream(in);
            fout = new FileOutputStream(out);
            CoreFileUtils.copy(fin, fout);
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {  if(fin != null){ fin.close(); } } catch(Exception ignored){};
            try {  if(fout != null){ fout.close(); } } catch(Exception ignored){};
        }

     }

   
    /**
     * Creates a group on the system. 
     *
     * @param spec the group specification.
     * @exception ServiceException if this operation cannot be performed
     */    
    public void createGroup(GroupSpecification spec) throws ServiceException {
        try {
            // The command is passed as an array, so the group name reaches groupadd as one
            // argument without shell parsing.
            String[] cmd = new String[] { "/usr/sbin/groupadd", spec.getGroupName() };
            Process proc = Runtime.getRuntime().exec(cmd);
            int exitVal = proc.waitFor();
            // Exit 9 (name already in use) counts as success, so creating an existing group does
            // nothing. Any other nonzero status becomes ServiceException 2 carrying the code.
            switch (exitVal) {
                case 0 : // success
                case 9 : // groupname not unique
                    break;
                default :
                	throw new ServiceException(2, 
                		com.installshield.util.LocalizedStringResolver.resolve(
                				"com.installshield.wizard.platform.solaris.i18n.SolarisResources",
                				"security.createGroupError",
                				new String[] { Integer.toString(exitVal) }));
                
            }
        }
        catch (IOException e) {
            throw new ServiceException(e);
        }
        catch (InterruptedException e2) {
            throw new ServiceException(e2);
        }
    }

    /**
     * Creates a user account.
     * 
     * @param spec The user specification to add to the system.
     */
    public void createUser(UserSpecification spec) throws ServiceException {
	    // The account must exist before its password entry can be rewritten below. With a null
	    // password only this step runs.
	    GenericUnixCommands.createUser(spec);
	
	    // If password, we need to update /etc/shadow or /etc/passwd
	    String password = spec.getPassword();
	    if (password != null) {
	        String fPass = "/etc/shadow";
	        String fPassDB = "/etc/passwd";

	        // create backups.
	        String fPassBack = "/etc/shadow.backup";
	        String fPassDBback = "/etc/passwd.backup";
            File fPassFile = new File(fPass);

	        String userName = spec.getUserName();
	        // A fresh random salt per call means the same password gives a different hash each
	        // time.
	        String salt = UnixCrypt.getRandomSalt();
	        String cryptedPassword = UnixCrypt.crypt(salt, password);
	
	        // Shadow is preferred. Passwd is only edited when shadow is absent or lacks the user,
	        // and if neither lists the user nothing is written.
	        try {

                // Modify /etc/shadow if it lists the user, otherwise
                // try to modify /etc/passwd

                if (fPassFile.exists() && userExists(fPass, userName)) {
                    // The backup is taken before any change so that a failed rewrite can be rolled
                    // back from it. It and the temp file are made root's alone before the hashes go in.
                    new File(fPassBack).createNewFile();
                    Files.setPosixFilePermissions(new File(fPassBack).toPath(), PosixFilePermissions.fromString("rw-------"));
                    copyFile(fPass, fPassBack);
                    String tempFile = CoreFileUtils.createTempFile();
                    Files.setPosixFilePermissions(new File(tempFile).toPath(), PosixFilePermissions.fromString("rw-------"));
                    try {
                        // The edited copy goes to a temp file first, and the live file is only
                        // overwritten once the whole temp file has been written.
                        updateTempFile(userName, cryptedPassword, tempFile, fPass);
                        copyFile(tempFile, fPass);
                    } catch(Exception e) {
                        // if it fails, return file...
                        copyFile(fPassBack, fPass);
                        throw new ServiceException(e);
                    } finally {
                        new File(tempFile).delete();
                    }
            
                } else if (userExists(fPassDB, userName)) {
                    copyFile(fPassDB, fPassDBback);

                    String tempFile = CoreFileUtils.createTempFile();
                    try {
                        updateTempFile(userName, cryptedPassword, tempFile, fPassDB);
                        copyFile(tempFile, fPassDB);
                    } catch(Exception e) {
                        // if it fails, return file...
                        copyFile(fPassDBback, fPassDB);
                        throw new ServiceException(e);
                    } finally {
                        new File(tempFile).delete();
                    }
                }

	        } catch (IOException e) {
	            throw new ServiceException(e);
	        }
	    }
    }
    /**
     * Deletes a group from the system. 
     *
     * @param groupName the group to delete.
     * @exception ServiceException if this operation cannot be performed
     */    
    public void deleteGroup(String groupName) throws ServiceException {
        try {
            String[] cmd = new String[] { "/usr/sbin/groupdel", groupName };
            Process proc = Runtime.getRuntime().exec(cmd);
            int exitVal = proc.waitFor();
            // Exit 6 (group does not exist) counts as success, so deleting a missing group does
            // nothing.
            switch (exitVal) {
                case 0 : // success
                case 6 : // does not exist
                    break;
                default :
                	throw new ServiceException(2, 
                		com.installshield.util.LocalizedStringResolver.resolve(
                				"com.installshield.wizard.platform.solaris.i18n.SolarisResources",
                				"security.deleteGroupError",
                				new String[] { Integer.toString(exitVal) }));
            }
        }
        catch (IOException e) {
            throw new ServiceException(e);
        }
        catch (InterruptedException e2) {
            throw new ServiceException(e2);
        }
    }

    /**
     * Deletes a user account.
     * 
     * @param userName The user name to delete.
     */
    public void deleteUser(String userName) throws ServiceException {
        try {
            String[] cmd = new String[] { "/usr/sbin/userdel", userName };
            Process proc = Runtime.getRuntime().exec(cmd);
            int exitVal = proc.waitFor();
            // Unlike deleteGroup, every nonzero status fails here, including a user that does not
            // exist.
            if (exitVal != 0) {
            	throw new ServiceException(2, 
                     com.installshield.util.LocalizedStringResolver.resolve(
            				"com.installshield.wizard.platform.solaris.i18n.SolarisResources",
            				"security.deleteUserError",
            				new String[] { Integer.toString(exitVal) }));
            }
        }
        catch (IOException e) {
            throw new ServiceException(e);
        }
        catch (InterruptedException e2) {
            throw new ServiceException(e2);
        }
    }

    /**
     * Returns the system compatibility score.
     *
     * @return the system compatibility score
     */
    public int getSystemCompatibility() {
        return SystemCompatability.getScore();
    }

    /**
     * Determines if the current user is an administrator.
     *
     * @return the current users admin status
     * @exception ServiceException if this operation cannot be performed
     */    
    public boolean isCurrentUserAdmin() throws ServiceException {
        String username = System.getProperty("user.name");
        // Admin means exactly the name root as reported by the user.name property. Other accounts
        // are never treated as admin.
        if (username.equals("root")) {
            return true;
        } 
        return false;
    }

    /**
     * Copies fileName to tempFn line by line, putting cryptedPassword into the line whose first
     * colon-separated field, trimmed, equals userName. Any exception, a write error of the temp
     * file included, propagates, so createUser copies the backup back and fails.
     */
    private void updateTempFile(String userName, 
                                String cryptedPassword, 
                                String tempFn, 
                                String fileName) throws Exception {
        BufferedReader br       = null;
        FileOutputStream fos    = null;
        PrintWriter pw          = null;

        br  = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        fos = new FileOutputStream(tempFn);
        pw  = new PrintWriter(fos);

        try {
            String line = br.readLine();
            while (line != null) {
                StringTokenizer stk = new StringTokenizer(line.trim(), ":");
                String uName = stk.hasMoreTokens() ? stk.nextToken() : null;
                String out = "";
                if ((uName != null) && (uName.trim().equals(userName))) {
                    out = updateUserPassword(line, cryptedPassword);
                } else {
                    out = line;
                }
                pw.println(out);
                line = br.readLine();
            }
            if (pw.checkError()) {
                throw new IOException("Error writing " + tempFn);
            }
        } finally {
            br.close();
            pw.flush();
            pw.close();
        }
    }

    /**
     * Replaces the third token of a line split on colons with the colons kept as tokens. For
     * "bob:x:100:1::/home/bob:/bin/sh" the tokens are "bob", ":", "x", ":", ..., so "x" is
     * replaced and every other field and separator is kept. An empty field makes that token a
     * colon, which is kept after the password.
     */
    private String updateUserPassword(String line, String cryptedPassword) {
        StringBuffer buf = new StringBuffer();
        StringTokenizer stk = new StringTokenizer(line, ":", true);
        int count = 0;
        int index = 2;
        while (stk.hasMoreTokens()) {
            String token = stk.nextToken();
            if (count == index) {
                buf.append(cryptedPassword);
                if (token.equals(":")) {
                    buf.append(token);
                }
            } else {
                buf.append(token);
            }
            count++;
        }
        return buf.toString();
    }

    /**
     * True when a line's first colon-separated field, trimmed, equals user. A missing or
     * unreadable file is printed and reported as false. The file is closed in every case.
     */
    private boolean userExists(String fileName, String user) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                                   new InputStreamReader(
                                    new FileInputStream(
                                     fileName)));
            String line = br.readLine();
            while (line != null) {
                StringTokenizer stk = new StringTokenizer(line.trim(), ":");
                String uName = stk.hasMoreTokens() ? stk.nextToken() : null;
                if ((uName != null) && (uName.trim().equals(user))) {
                    return true;
                }
                line = br.readLine();   
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {  if(br != null){ br.close(); } } catch(Exception ignored){};
        }
        return false;
    }

}
