/*
 * Provides Solaris file services by overriding a pure-Java file service with native calls, shell
 * commands and the mount table in /etc/mnttab. File modes read by the native getFileMode are
 * wrapped into FileAttributes objects, and setFileAttributes turns them back into a mode for the
 * native setFileMode. The mount table is loaded on first use and cached, and partition queries
 * search it by mount point. Package code can queue files on a deferred list, and cleanup later
 * sets attribute 292 on each queued file. The native library is loaded in initialized(), which has
 * to run before any native method is called.
 */
package com.installshield.wizard.platform.solaris;

import com.installshield.boot.CoreFileUtils;
import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.FileAttributes;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.platform.common.util.GenericUnixCommands;
import com.installshield.wizard.platform.common.util.GenericUnixFileAttributes;
import com.installshield.wizard.platform.solaris.util.LibraryLoader;
import com.installshield.wizard.platform.solaris.util.MountedFileSystemTable;
import com.installshield.wizard.platform.solaris.util.SystemCompatability;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.PureJavaFileServiceImpl;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class SolarisFileServiceImpl extends PureJavaFileServiceImpl {

	/**
	 * Path of the mount table that getMnttab loads; on Solaris this becomes /etc/mnttab.
	 */
	private String mnttabname = File.separator + "etc" + File.separator + "mnttab";
	/**
	 * Cached table; it stays null until getMnttab loads it successfully.
	 */
	private MountedFileSystemTable mnttab = null;

	/**
	 * File names queued by package code for cleanup; created on the first add, so it can stay
	 * null.
	 */
	private Vector readableDeferredList;

	void addToDeferredList(String fileName) {
		if (readableDeferredList == null)
			readableDeferredList = new Vector();

		readableDeferredList.addElement(fileName);
	}

	private native void chown(String fileName, String user, String group) throws ServiceException;

	/**
	 * Each queued file is read back, gets attribute state 292 set, and is written again as a mode.
	 * With no list there is nothing to do.
	 */
	public void cleanup() throws ServiceException {
		if (readableDeferredList != null) {
			Enumeration elements = readableDeferredList.elements();

			while (elements.hasMoreElements()) {
				String fileName = (String) elements.nextElement();

				FileAttributes attrs = getFileAttributes(fileName);
				attrs.setAttributeState(292, true);
				setFileAttributes(fileName, attrs);
			}
		} else {
			return;
		}
	}

	public void createSymbolicLink(String linkPath, String linkName, boolean relative) throws ServiceException {
		GenericUnixCommands.createSymbolicLink(linkPath, linkName, relative);
	}

	public int deleteDirectory(String dir, boolean deleteContents, boolean deleteSubDirs) throws ServiceException {
		int retCode = 0;
		boolean failed = false;
		String error = "";

		// A relative dir is resolved against the current directory before any check or command.
		String fullPath = createFileName(getCurrentDirectory(), dir);
		if (fileExists(fullPath) && isDirectory(fullPath)) {
			// getParent is null only at the file system root, so this check refuses to delete "/".
			String root = getParent(fullPath);
			if (root == null) {
				throw new ServiceException(305,
				        "deleteDirectory cannot be used to delete the root directory");
			}
		}

		// paths are handed to sh as positional parameters so they are never parsed as shell code
		if (isDirectory(fullPath)) {
			// remove the plain files inside the directory, then the directory itself
			if (!deleteContents && !deleteSubDirs) {

			    try {
					String appendpath = CoreFileUtils.appendSeparator(fullPath, getSeparator());
					// The fourth argument becomes $0 and the path becomes $1. The quoted "$1"
					// keeps spaces intact, while the unquoted * still expands. Without -r, rm does
					// not descend into subdirectories.
					CommandResult result = CommandUtils.executeCommand("sh", new String[] { "-c", "rm -f \"$1\"*", "sh", appendpath });
					if (result.getExitCode() == 0) {

						// This runs only if rm exited with 0. rmdir then succeeds only if the
						// directory is empty.
						result = CommandUtils.executeCommand("sh", new String[] {
								"-c", "rmdir \"$1\"", "sh", fullPath });

						if (result.getExitCode() != 0) {
							failed = true;
							error = result.getStderr();
						}
					} else {
						failed = true;
						error = result.getStderr();
					}
				} catch (Exception e) {
					throw new ServiceException(e);
				}

			}
			// remove only the directory itself
			else if (deleteContents && !deleteSubDirs) {
				try {
			        CommandResult result = CommandUtils.executeCommand("sh", new String[] {
									"-c",
									"rmdir \"$1\"", "sh", fullPath });

					if (result.getExitCode() != 0) {
						failed = true;
						error = result.getStderr();
					}
				} catch (Exception e) {
					throw new ServiceException(e);
				}
			}

			// remove the directory recursively
			else if (!deleteContents && deleteSubDirs) {
				try {
				    CommandResult result = CommandUtils.executeCommand("sh", new String[] {
							"-c",
							"rm -rf \"$1\"", "sh", fullPath });

					if (result.getExitCode() != 0) {
						failed = true;
						error = result.getStderr();
					}
				} catch (Exception e) {
					throw new ServiceException(e);
				}
			}

			// everything else is handled by the pure Java implementation
			else {
				// This branch is reached when both flags are true. The original dir is passed, not
				// fullPath.
				retCode = super.deleteDirectory(dir, deleteContents, deleteSubDirs);
			}
		}

		// Shell failures are collected in the branches above and reported here as error 2 with the
		// command's stderr. A path that is not a directory skips every branch and returns 0.
		if (failed) {
			throw new ServiceException(2, "Error deleting directory: " + error);
		}

		return retCode;
	}

	public FileAttributes getFileAttributes(String fileName) throws ServiceException {
		return GenericUnixFileAttributes.getAttributeObject(fileName, getFileMode(fileName));
	}

	private native int getFileMode(String fileName) throws ServiceException;

	public native String getFileOwner(String fileName) throws ServiceException;

	public native String getFileOwnerGroup(String fileName) throws ServiceException;

	protected String getLibraryDirectory() throws ServiceException {
		return File.separator+"usr"+File.separator+"lib";
	}

	/**
	 * Loads the table once and caches it. On an IOException the cache is reset to null, so the
	 * next call tries to load it again.
	 */
	private MountedFileSystemTable getMnttab() throws ServiceException {
		if (mnttab == null) {
			mnttab = new MountedFileSystemTable();
			mnttab.setFilename(mnttabname);
			try {
				mnttab.load();
			} catch (IOException e) {
				mnttab = null;
				throw new ServiceException(e);
			}
		}
		return mnttab;
	}

	public String getPartitionFormat(String mountPoint) throws ServiceException {
		int i = 0;
		MountedFileSystemTable table = getMnttab();

		try {
			// Linear search by exact string match. Running past the last entry raises
			// ArrayIndexOutOfBoundsException, which becomes error 314 with the mount point in the
			// message.
			while (!table.getMountPoint(i).equals(mountPoint)) {
				i++;
			}
		}
		catch (ArrayIndexOutOfBoundsException ae) {
			throw new ServiceException(314, LocalizedStringResolver.resolve("com.installshield.wizard.platform.solaris.i18n.SolarisResources", "solaris.ppk.invalid.parameter", new String[] {mountPoint}));
		}

		return table.getFstype(i);
	}

	public native long getPartitionFreeSpace(String partitionName) throws ServiceException;

	/**
	 * Returns every mount point in the table; each one can be passed to getPartitionFormat or
	 * isPartitionWritable.
	 */
	public String[] getPartitionNames() throws ServiceException {
		return getMnttab().getMountPoint();
	}

	public int getPartitionType(String partitionName) throws ServiceException {
		// After trimming, "/dev/fd" gives "fd" after the prefix and returns 2, while
		// "/dev/dsk/c0t0d0s0" matches no suffix and returns 1.
		partitionName = partitionName.trim();

		// treat CD-ROM, floppy and tape devices as removable
		if (partitionName.startsWith("/dev/")
			&& (partitionName.substring(5).endsWith("cd")
				|| partitionName.substring(5).endsWith("fd")
				|| partitionName.substring(5).endsWith("rmt"))) {

			return 2;
		}

		else {
			return 1;
		}
	}

	protected String getStandardInstallDirectory() throws ServiceException {
		return File.separator + "opt";
	}

	public int getSystemCompatibility() {
		return SystemCompatability.getScore();
	}

	public native int getSystemUMask() throws ServiceException;

	protected String getTempDirectory() throws ServiceException {
		return File.separator + "tmp";
	}

	protected void initialized() {
		super.initialized();

		// Runs after the superclass setup. The natives declared in this class need this library.
		LibraryLoader.loadLibrary(getServices());
	}

	public boolean isPartitionWritable(String mountPoint) throws ServiceException {
		int i = 0;
		MountedFileSystemTable table = getMnttab();

		try {
			while (!table.getMountPoint(i).equals(mountPoint)) {
				i++;
			}
		}
		catch (ArrayIndexOutOfBoundsException ae) {
			throw new ServiceException(314, LocalizedStringResolver.resolve("com.installshield.wizard.platform.solaris.i18n.SolarisResources", "solaris.ppk.invalid.parameter", new String[] {mountPoint}));
		}

		String[] options = table.getOptions(i);

		boolean isWritable = false;

		// The partition counts as writable only if an option equals "rw" exactly. With no options,
		// or "ro", the result is false.
		for (int j=0; j<options.length; j++) {
			if (options[j].equals("rw")) {
				isWritable = true;
				break;
			}
		}

	    return isWritable;
	}

	void removeFromDeferredList(String fileName) {
		// Does nothing if no file was ever queued.
		if ((readableDeferredList != null) && (readableDeferredList.size() > 0))
			readableDeferredList.removeElement(fileName);
	}

	public void removeSymbolicLink(String link) throws ServiceException {
		GenericUnixCommands.removeSymbolicLink(link);
	}

	public void setFileAttributes(String fileName, FileAttributes attrs) throws ServiceException {
		setFileMode(fileName, GenericUnixFileAttributes.getMode(attrs));
	}

	public void setFileCreated(String fileName, long created) throws ServiceException {
		// sets the modified time instead
		setFileModified(fileName, created);
	}

	public void setFileExecutable(String fileName) throws ServiceException {
		FileAttributes attrs = getFileAttributes(fileName);
		// Sets attribute 73 on top of the file's current attributes, so the other mode bits are
		// kept.
		attrs.setAttributeState(73, true);
		setFileMode(fileName,GenericUnixFileAttributes.getMode(attrs));
	}

	private native void setFileMode(String fileName, int mode) throws ServiceException;

	public native void setFileModified(String fileName, long modified) throws ServiceException;

	public void setFileOwner(String fileName, String userName) throws ServiceException {
		// Only the user is given; null is passed for the group.
		chown(fileName,userName,null);
	}

	public void setFileOwnerGroup(String fileName, String groupName)
		throws ServiceException {
			// Only the group is given; null is passed for the user.
			chown(fileName,null,groupName);
		}

	public native void setFileTimes(String fileName, long created, long modified, long accessed) throws ServiceException;

	public native void setSystemUMask(int umask) throws ServiceException;

	public boolean supportsLongFileNames(String directory)
		throws ServiceException {
			return true;
		}

	public void validateFileName(String name) throws ServiceException {
		// Checked one character at a time. "a:b" fails at ':', while an empty name passes. The
		// error message lists the whole illegal set, not the character found.
		String illegals = ":*?\"<>|^!";

		for (int i = 0; i < name.length(); i++)
			if (illegals.indexOf(name.charAt(i)) != -1) {
				throw new ServiceException(315,
								LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources",
								"FileServiceImpl.invalidCharacters",
									new String[] {illegals}));
			}
	}
}
