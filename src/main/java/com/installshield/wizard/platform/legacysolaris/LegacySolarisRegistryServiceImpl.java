/*
 * Stores the installer's software registry in the Solaris package database directory, one pkginfo
 * file of key=value lines per package instance. initializeRegistry scans every package directory
 * and turns each pkginfo carrying ISJE_NAME into a software object in the inherited in-memory
 * registry. finalizeRegistry first deletes the directories of objects recorded as removed, then
 * writes every modified object back as a sorted pkginfo, plus an install directory holding a
 * preremove script and an empty save directory. Keys, versions and references are flattened into
 * delimited strings by the write methods and parsed by the matching load methods. The
 * removeForUpdate flag, set only during updateSoftwareObjectKeyVersion, keeps a re-keyed object
 * out of the deleted list.
 */
package com.installshield.wizard.platform.legacysolaris;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.LegacyGenericSoftwareObject;
import com.installshield.product.LegacySoftwareObject;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.legacyregistry.LegacyPureJavaRegistryServiceImpl;
import com.installshield.wizard.platform.solaris.extra.SolarisPkginfoExtra;
import com.installshield.wizard.platform.solaris.util.GenericTokenizer;
import com.installshield.wizard.platform.solaris.util.SystemCompatability;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class LegacySolarisRegistryServiceImpl extends LegacyPureJavaRegistryServiceImpl
{
    /**
     * Objects removed since loading, except those removed during a key update; writeVPD deletes
     * their package directories, and writeSoftwareObject skips any object found here, matched by
     * equals.
     */
    private Vector deleted = new Vector();
    /**
     * A one-character space string; writeParents puts it after each parent key, and loadParents
     * splits on whitespace.
     */
    private static final String spaceSeparator = new String(new byte[] { 32 });
    /**
     * Absolute path of the package database root; each child directory is one package instance
     * named by its PKGINST value.
     */
    private static final String solarisProductRegistry = new File(File.separator + "var" 
	        														    + File.separator + "sadm"
	        								   				      + File.separator + "pkg").getAbsolutePath();

    /**
     * Marks the formatted version text at the end of a version string, e.g. "1.2.0.3.DSP=1.2".
     */
    private static final String DISPLAY = "DSP";
    private static final String DISPLAY_DELIM = DISPLAY + "=";

    /**
     * True only while updateSoftwareObjectKeyVersion runs, so the removal it performs is not
     * recorded in deleted.
     */
    private boolean removeForUpdate = false;

    // Substitutes an empty string for a null value.

    private Object assertNotNull(Object toCheck)
    {
        return (toCheck != null ? toCheck : "");
    }

    public void finalizeRegistry()
        throws ServiceException
    {
        /**
         * Ensure that all the modified software packages are flushed out.
         */

        writeVPD();
    }

    /**
     * Returns the next token, or "" once the tokenizer is exhausted, so a short key string such as
     * "ABC" yields uid "ABC" and an empty version instead of an exception.
     */
    private String getNextToken(StringTokenizer st)
    {
        String token = "";

        try
        {
            token = st.nextToken();
        }
        catch (Exception e1)
        {
        }

        return token;
    }

    /**
     * Returns the package name held in the "solaris_pkginfo" extended property when it is a
     * SolarisPkginfoExtra; a null object or a missing property gives "".
     */
    private String getSolarisPackageName(LegacySoftwareObject lso)
    {
        String pkgName = "";
        Object extProp = null;

        if (lso != null)
        {
            Dictionary extProps = ((GenericSoftwareObject)lso).getExtendedProperties();

            for (Enumeration props = extProps.keys(); props.hasMoreElements();)
            {
                extProp = props.nextElement();

                Object object = extProps.get(extProp);

                if (extProp.equals("solaris_pkginfo"))
                    if (object instanceof SolarisPkginfoExtra)
                    {
                        pkgName = ((SolarisPkginfoExtra)object).getPkg();
                    }
            }
        }

        return pkgName;
    }

    public int getSystemCompatibility()
    {
        // Runs only for the root user; an unset user.name defaults to "notroot" and gives 0.
        return (System.getProperty("user.name", "notroot").equals("root") ? 
		       SystemCompatability.getScore() : 0);
    }

    public void initializeRegistry()
        throws ServiceException
    {
        /**
         * Loads the software objects present in the VPD.
         */

        readVPD();
    }

    /**
     * Produces text such as " uid = ABC, major = 1, minor = 0, maint = 3, update = 0".
     */
    private String keyToString(SoftwareObjectKey key)
    {
        SoftwareVersion version = key.getVersion();

        return " uid = " + key.getUID() + ", major = " + version.getMajor() + ", minor = " + version.getMinor()
               + ", maint = " + version.getMaintenance() + ", update = " + version.getUpdate();
    }

    /**
     * Parses lines itself rather than with Properties.load: the key is the text before the first
     * '=', the value is everything after it, both trimmed, with no escape handling.
     * "VERSION=1.0.0.0.DSP=1.0" gives key VERSION and value "1.0.0.0.DSP=1.0".
     */
    private void load(Properties props, InputStream in)
        throws IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line = br.readLine();
        if (line != null)
            line = line.trim();
        int index = -1;

        while (line != null)
        {
            index = line.indexOf("=");

            // Comment lines and lines with no '=' after the first character are ignored; only the
            // first line is trimmed before this test.
            if ((!line.startsWith("#") && !line.startsWith("!")) && (index > 0))
            {
                props.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
            }

            line = br.readLine();
        }

        br.close();
    }

    private SoftwareVersion[] loadCompatibleVersions(Properties props)
    {
        // NOT SUPPORTED!!!!!!
        SoftwareVersion[] versions = new SoftwareVersion[0];
        return versions;
    }

    /**
     * Each whitespace-separated token of ISJE_PARENTS is a "uid:version:instance" key string
     * produced by writeParents.
     */
    private SoftwareObjectKey[] loadParents(Properties props)
    {
        String specs = props.getProperty("ISJE_PARENTS");
        StringTokenizer st = new StringTokenizer(specs);
        Vector v = new Vector();

        while (st.hasMoreTokens())
        {
            v.addElement(loadSoftwareObjectKey(st.nextToken()));
        }

        SoftwareObjectKey[] parents = new SoftwareObjectKey[v.size()];
        v.copyInto(parents);

        return parents;
    }

    private SoftwareObjectReference[] loadRequired(Properties props)
    {
        // Entries are numbered from 1 up to ISJE_REQUIRED_COUNT, matching writeRequired; an absent
        // count means none.
        int requiredCount = Integer.parseInt(props.getProperty("ISJE_REQUIRED_COUNT", Integer.toString(0)));
        SoftwareObjectReference[] required = null;

        if (requiredCount == 0)
        {
            required = new SoftwareObjectReference[0];
        }
        else
        {
            required = new SoftwareObjectReference[requiredCount];

            for (int i = 0; i < requiredCount; i++)
            {
                required[i] = loadSoftwareObjectReference(props.getProperty("ISJE_REQUIRED." + (i + 1)));
            }
        }

        return required;
    }

    /**
     * Standard pkginfo keys (NAME, DESC, VENDOR, BASEDIR) map to the usual fields and ISJE_ keys
     * to the rest; defaults are not shareable, active and install status 0.
     */
    private LegacySoftwareObject loadSoftwareObject(Properties props)
    {
        LegacyGenericSoftwareObject lso = new LegacyGenericSoftwareObject();

        lso.setName(props.getProperty("NAME", ""));
        lso.setDisplayName(props.getProperty("ISJE_NAME", ""));
        lso.setDescription(props.getProperty("DESC", ""));
        lso.setVendor(props.getProperty("VENDOR", ""));
        lso.setVendorWebsite(props.getProperty("ISJE_WEB", ""));
        lso.setProductNumber(props.getProperty("ISJE_PRODUCT_NUMBER", ""));
        lso.setInstallLocation(props.getProperty("BASEDIR", ""));
        lso.setSources(loadSources(props.getProperty("ISJE_SOURCES")));
        lso.setRequired(loadRequired(props));
        lso.setParents(loadParents(props));
        lso.setCompatibleVersions(loadCompatibleVersions(props));
        lso.setPubliclyShareable(Boolean.valueOf(props.getProperty("ISJE_IS_PUBLICLY_SHAREABLE", 
                                                        (new Boolean(false)).toString())));
        lso.setUninstaller(props.getProperty("ISJE_UNINSTALLER"));
        lso.setActive(Boolean.valueOf(props.getProperty("ISJE_IS_ACTIVE", new Boolean(true).toString())));
        lso.setInstallStatus(Integer.parseInt(props.getProperty("ISJE_INSTALL_STATUS", Integer.toString(0))));
        // The key comes from ISJE_UID, VERSION and the instance suffix of PKGINST.
        lso.setKey(loadSoftwareObjectKey(props));

        // Keeping PKG lets writeSoftwareObjectKey reuse the same package directory name when the
        // object is written back.
        setSolarisPackageName(props, lso);

        return lso;
    }

    /**
     * Parses "uid:version:instance" as written by writeSoftwareObjectKey; e.g.
     * "ABC:1.0.0.0.DSP=1.0:2" gives instance 2. A missing or non-numeric instance becomes 1.
     */
    private SoftwareObjectKey loadSoftwareObjectKey(String specs)
    {
        StringTokenizer st = new StringTokenizer(specs, ":");
        SoftwareObjectKey key = new SoftwareObjectKey();

        key.setUID(getNextToken(st));
        key.setVersion(loadSoftwareVersion(getNextToken(st)));

        try
        {
            key.setInstance(Integer.parseInt(getNextToken(st)));
        }
        catch (NumberFormatException e)
        {
            key.setInstance(1);
        }

        return key;
    }

    private SoftwareObjectKey loadSoftwareObjectKey(Properties props)
    {
        SoftwareObjectKey key = new SoftwareObjectKey();

        key.setUID(props.getProperty("ISJE_UID"));
        key.setVersion(loadSoftwareVersion(props.getProperty("VERSION")));

        String pkginst = props.getProperty("PKGINST");
        int instance = 1;

        // The instance is the text after the first '.', so "ISABCDEFG.3" gives 3; a name without a
        // dot or with a non-numeric suffix stays 1, mirroring writeSoftwareObjectKey, which adds
        // the suffix only above 1.
        if (pkginst.indexOf(".") > 0)
        {
            try
            {
                instance = Integer.parseInt(pkginst.substring(pkginst.indexOf(".") + 1));
            }
            catch (NumberFormatException e)
            {
                instance = 1;
            }
        }

        key.setInstance(instance);

        return key;
    }

    /**
     * Reads the four '|'-separated fields in the order writeSoftwareObjectReference writes them:
     * key, sources, resolution preference and display name.
     */
    private SoftwareObjectReference loadSoftwareObjectReference(String specs)
    {
        GenericTokenizer st = new GenericTokenizer(specs, 4, "|");
        SoftwareObjectReference ref = new SoftwareObjectReference();

        ref.setKey(loadSoftwareObjectKey(st.nextToken()));
        ref.setSources(loadSources(st.nextToken()));

        try
        {
            ref.setResolutionPreference(Integer.parseInt(st.nextToken()));
        }
        catch (NumberFormatException e)
        {
            // A non-numeric preference falls back to 2.
            ref.setResolutionPreference(2);
        }

        ref.setDisplayName(st.nextToken());

        return ref;
    }

    /**
     * Fields are read as major, minor, update, maintenance, the same order writeSoftwareVersion
     * uses; the text after "DSP=" in the remainder becomes the formatted version, or "" when the
     * marker is absent.
     */
    private SoftwareVersion loadSoftwareVersion(String specs)
    {
        GenericTokenizer st = new GenericTokenizer(specs, 5, ".");
        SoftwareVersion version = new SoftwareVersion();

        version.setMajor(st.nextToken());
        version.setMinor(st.nextToken());
        version.setUpdate(st.nextToken());
        version.setMaintenance(st.nextToken());

        String formatted = "";
        String remaining = st.remaining();
        int start = remaining.indexOf(DISPLAY_DELIM);

        if (start != -1)
        {
            formatted = remaining.substring(start + DISPLAY_DELIM.length());
        }

        version.setFormatted(formatted);

        return version;
    }

    private String[] loadSources(String specs)
    {
        // NOT SUPPORTED!!!!!!
        String[] sources = new String[0];
        return sources;
    }

    /**
     * Entries without a readable pkginfo file are passed over, and an exception for one package is
     * logged so the remaining packages still load.
     */
    private void readVPD()
    {
        File installedProds = new File(solarisProductRegistry);
        String[] installedPackages = installedProds.list();

        Properties props = new Properties();
	File vpdFile = null;

        for (int i = 0; i < installedPackages.length; i++)
        {
            try
            {
	        // The same Properties object is reused, so it is cleared to keep one package's keys
	        // out of the next.
	        props.clear();

		vpdFile = new File(
					   (new File(
						     installedProds.getAbsolutePath(), 
						     installedPackages[i]
						     )
					    ).getAbsolutePath(), 
					   "pkginfo"
					   );

                if (vpdFile.exists() && vpdFile.isFile())
                {
                    FileInputStream vpdFileInputStream = new FileInputStream(vpdFile);
                    load(props, vpdFileInputStream);
                    vpdFileInputStream.close();

                    // Only pkginfo files written by writeSoftwareObject carry ISJE_NAME, so other
                    // packages in the database are ignored.
                    if (props.getProperty("ISJE_NAME") != null)
		    {
                        LegacySoftwareObject lso = loadSoftwareObject(props);
                        insertIntoVPD(lso.getKey(), lso, false);
                    }
                }
            }
            catch (Exception e)
            {
                logEvent(this, "err", e);
            }
        }
    }

    // Save the uninstalled package in a vector after the removal from the
    // SWInv.

    public void removeSoftwareObject(SoftwareObjectKey key)
        throws ServiceException
    {
        // The object is fetched before the superclass removes it, since writeVPD later needs its
        // package name and key to find the directory to delete.
        LegacySoftwareObject lso = getSoftwareObject(key);
        super.removeSoftwareObject(key);

        if (lso != null)
            if (!removeForUpdate)
                deleted.addElement(lso);
    }

    /**
     * Writes two comment lines, the message and the current time, then each property as key=value
     * in ascending key order, the format load reads back.
     */
    private void save(Properties props, OutputStream out, String message)
        throws IOException
    {
        PrintWriter pw = new PrintWriter(out);
        pw.println("# " + message);
        pw.println("# " + Calendar.getInstance().getTime().toString());

        Enumeration propEnum = props.keys();
        String[] keys = new String[props.size()];
        // a crude sort routine
        String key = null;
        for (int i = 0; i < keys.length; i++)
        {
            key = (String)propEnum.nextElement();

            for (int j = 0; j < keys.length; j++)
            {
                // Insertion sort: a key goes into the first empty slot unless a smaller-placed key
                // is greater. With keys B, A, C: B fills slot 0, A shifts B to slot 1, C fills
                // slot 2, giving A, B, C.
                if (keys[j] == null)
                {
                    keys[j] = key;

                    break;
                }
                else if (key.compareTo(keys[j]) < 0)
                {
                    // Fewer than keys.length keys are placed at this point, so the last slot is
                    // null and shifting right loses nothing.
                    for (int k = keys.length - 1; k > j; k--)
                    {
                        keys[k] = keys[k - 1];
                    }

                    keys[j] = key;

                    break;
                }
            }
        }

        for (int i = 0; i < keys.length; i++)
        {
            pw.println(keys[i] + "=" + props.getProperty(keys[i]));
        }

        pw.flush();
        pw.close();
    }

    /**
     * Stores the PKG value under "solaris_pkginfo", where getSolarisPackageName reads it.
     */
    private void setSolarisPackageName(Properties props, LegacySoftwareObject lso)
    {
        SolarisPkginfoExtra solarisPackageInfo = new SolarisPkginfoExtra();
        solarisPackageInfo.setPkg(props.getProperty("PKG"));

        ((GenericSoftwareObject)lso).getExtendedProperties().put("solaris_pkginfo", solarisPackageInfo);
    }

    /*
     * This method calls the super class's method but sets a flag so that
     * the removed package is not recorded as deleted while it is being
     * removed for update.
     */

    public SoftwareObjectKey updateSoftwareObjectKeyVersion(SoftwareObjectKey existing, SoftwareObjectKey newKey)
        throws ServiceException
    {
        SoftwareObjectKey key = null;

        removeForUpdate = true;

        try {
            key = super.updateSoftwareObjectKeyVersion(existing, newKey);
        } finally {
            // Resetting in finally means removals after a failed update are again recorded as
            // deletions.
            removeForUpdate = false;
        }

        return key;
    }

    private void writeCompatibleVersions(Properties props, SoftwareVersion[] versions)
    {
        // NOT SUPPORTED!!!!!!
    }

    /**
     * Produces space-separated key strings, e.g. "A:1.0.0.0.DSP=:1 B:2.0.0.0.DSP=:1 "; an empty
     * array gives "", which loadParents reads back as no parents.
     */
    private void writeParents(Properties props, SoftwareObjectKey[] keys)
    {
        StringBuffer value = new StringBuffer();

        for (int i = 0; i < keys.length; i++)
        {
            value.append(writeSoftwareObjectKey(keys[i])).append(spaceSeparator);
        }

        props.put("ISJE_PARENTS", value.toString());
    }

    /**
     * This method creates a preremove script that prints a message
     * stating that the package must be removed only using the ISMP product
     * uninstaller.
     * 
     * @param installDir the location of the install directory
     * @param uninstaller the absolute path of the uninstaller for the package
     * @throws IOException
     */

    private void writePreremoveScript(File installDir, String uninstaller)
        throws IOException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("#!/bin/sh").append('\n');
        sb.append("echo \"ISMP Multiplatform...\"").append('\n');

        // The uninstaller path is named only when it is non-null and exists on disk.
        if (uninstaller != null && (new File(uninstaller)).exists())
            sb.append("echo \"This Solaris Package should be uninstalled only using the Multiplatform product uninstaller located at " + uninstaller + "\"")
              .append('\n');
        else
            sb.append("echo \"This Solaris Package should be uninstalled only using the Multiplatform product uninstaller\"")
              .append('\n');

        // The non-zero exit status makes the script report failure.
        sb.append("exit 1").append('\n');

        FileOutputStream fos = new FileOutputStream(new File(installDir, "preremove"));
        // The script text is encoded with the platform default charset.
        ByteArrayInputStream bais = new ByteArrayInputStream(sb.toString().getBytes());

        CoreFileUtils.copy(bais, fos);

        bais.close();
        fos.flush();
        fos.close();
    }

    /**
     * Writes the count and entries ISJE_REQUIRED.1 to ISJE_REQUIRED.n; an empty array writes only
     * a count of "0".
     */
    private void writeRequired(Properties props, SoftwareObjectReference[] refs)
    {
        if (refs.length > 0)
        {
            props.put("ISJE_REQUIRED_COUNT", Integer.toString(refs.length));

            for (int i = 0; i < refs.length; i++)
            {
                props.put("ISJE_REQUIRED." + (i + 1), writeSoftwareObjectReference(refs[i]));
            }
        }
        else
        {
            props.put("ISJE_REQUIRED_COUNT", Integer.toString(0));
        }
    }

    /**
     * Builds the pkginfo properties for one object and writes them to
     * <registry>/<PKGINST>/pkginfo, then adds install/preremove and a save directory. Any file
     * error is logged as a warning, so one failed package does not stop the rest.
     */
    private void writeSoftwareObject(Properties props, SoftwareObject so)
    {
        if (!deleted.contains(so)) // don't flush stale entries
        {
            props.put("NAME", assertNotNull(so.getName()));
            props.put("ISJE_NAME", assertNotNull(so.getDisplayName()));
            props.put("DESC", assertNotNull(so.getDescription()));
            props.put("VENDOR", assertNotNull(so.getVendor()));
            props.put("ISJE_WEB", assertNotNull(so.getVendorWebsite()));
            props.put("ISJE_PRODUCT_NUMBER", assertNotNull(so.getProductNumber()));
            props.put("BASEDIR", assertNotNull(so.getInstallLocation()));
	    props.put("ISJE_SOURCES", writeSources(so.getSources()));
	    writeRequired(props, so.getRequired());
            writeParents(props, so.getParents());
            writeCompatibleVersions(props, so.getCompatibleVersions());
            props.put("ISJE_IS_PUBLICLY_SHAREABLE", (new Boolean(so.isPubliclyShareable())).toString());
            props.put("ISJE_UNINSTALLER", assertNotNull(so.getUninstaller()));
            props.put("ISJE_IS_ACTIVE", (new Boolean(so.isActive())).toString());
            props.put("ISJE_INSTALL_STATUS", Integer.toString(so.getInstallStatus()));
            // Must come before the file paths below are built, because it sets PKGINST and PKG.
            writeSoftwareObjectKey(props, so.getKey());

            props.put("CATEGORY", "application");
            // ARCH records the running JVM's os.arch value.
            props.put("ARCH", System.getProperty("os.arch"));
            props.put("ISJE_VPD_VERSION", "4.5");
            props.put("CLASSES", "none");

            try
            {
                File pkgFile = new File((new File(solarisProductRegistry, 
		                         props.getProperty("PKGINST")
		                         )
		                     ).getAbsolutePath(), "pkginfo");

                File parentDir = new File(pkgFile.getParent());

                // Creates the package directory when the object has not been written before.
                if (!parentDir.exists())
                    parentDir.mkdirs();
                    
		FileOutputStream fileOutputStream = new FileOutputStream(pkgFile.getAbsolutePath());
                save(props, fileOutputStream, 
		          "VPD  created by InstallShield InstallShield X Universal Installer");
                fileOutputStream.close();

		/*
		Create the install directory with the `preremove' script.
		*/
                File installDir = new File((new File(solarisProductRegistry, 
		       					    props.getProperty("PKGINST"))
							       ).getAbsolutePath(), "install"
							);

		// mkdir creates one level under the package directory made above; if it already exists,
		// the check below still passes and the script is rewritten.
		installDir.mkdir();

		if (installDir.exists() && installDir.isDirectory())
		    writePreremoveScript(installDir, so.getUninstaller());
                else
                    logEvent(this, "wrn", 
			"'install' directory can't be created while registering the solaris software package - " 
			         + so.getName());

		(new File(
			 (new File(solarisProductRegistry, 
		       		   props.getProperty("PKGINST")
		       		  )
			 ).getAbsolutePath(), "save"
		 	 )
		).mkdir();
            }
            catch (Exception e)
            {
                logEvent(this, "wrn", e);
            }
        }
    }

    private String writeSoftwareObjectKey(SoftwareObjectKey key)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(key.getUID()).append(":");
        sb.append(writeSoftwareVersion(key.getVersion())).append(":");
        sb.append(Integer.toString(key.getInstance()));

        return sb.toString();
    }

    /**
     * Sets ISJE_UID, VERSION, PKGINST and PKG. Without a stored package name the name is "IS" plus
     * the first seven UID characters: UID "ABCDEFGH12" with instance 3 gives PKG "ISABCDEFG" and
     * PKGINST "ISABCDEFG.3". The UID must have at least seven characters here.
     */
    private void writeSoftwareObjectKey(Properties props, SoftwareObjectKey key)
    {
        props.put("ISJE_UID", key.getUID().trim());
        props.put("VERSION", writeSoftwareVersion(key.getVersion()));
	String pkgStr = null;

        try
        {
            pkgStr = getSolarisPackageName(getSoftwareObject(key));

            if (pkgStr.length() == 0)
                pkgStr = "IS" + key.getUID().substring(0, 7);

            if (key.getInstance() > 1)
                props.put("PKGINST", pkgStr + "." + key.getInstance());
            else
                props.put("PKGINST", pkgStr);

            props.put("PKG",	pkgStr);
        }
        catch (ServiceException e)
        {
        }
    }

    /**
     * Produces "key|sources|preference|name", e.g. "ABC:1.0.0.0.DSP=:1||2|Name", which
     * loadSoftwareObjectReference splits back into four fields.
     */
    private String writeSoftwareObjectReference(SoftwareObjectReference ref)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(writeSoftwareObjectKey(ref.getKey())).append("|");
        sb.append(writeSources(ref.getSources())).append("|");
        sb.append(Integer.toString(ref.getResolutionPreference())).append("|");
        sb.append(ref.getDisplayName());

        return sb.toString();
    }

    /**
     * Produces "major.minor.update.maintenance.DSP=formatted", e.g. "1.2.0.3.DSP=1.2"; the update
     * comes before the maintenance, as loadSoftwareVersion expects.
     */
    private String writeSoftwareVersion(SoftwareVersion version)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(version.getMajor()).append(".");
        sb.append(version.getMinor()).append(".");
        sb.append(version.getUpdate()).append(".");
        sb.append(version.getMaintenance()).append(".");
        sb.append(DISPLAY).append("=");
        sb.append(version.getFormatted());

        return sb.toString();
    }

    private String writeSources(String[] srcLocs)
    {
        // NOT SUPPORTED but should be filled in.
        return "";
    }

    /**
     * Removes the entries that have been deleted and writes out the 
     * new product information into the registry
     */

    private void writeVPD()
    {
        try
        {
            // The file service is fetched first; if that fails, the catch below logs the error and
            // nothing is deleted or written.
            FileService fs = (FileService)getServices().getService("fileService");

	    LegacyGenericSoftwareObject lso;
            String pkgToRemove = null;
	    int instance = 0;

            for (Enumeration entries = deleted.elements(); entries.hasMoreElements();)
            {
                lso = (LegacyGenericSoftwareObject)entries.nextElement();
		pkgToRemove = getSolarisPackageName(lso);

		// The directory name is derived by the same rule as writeSoftwareObjectKey, so it matches
		// the directory written earlier for that object.
		if (pkgToRemove.length() == 0)
		    pkgToRemove = "IS" + lso.getKey().getUID().substring(0, 7);

		instance = lso.getKey().getInstance();

		if (instance > 1)
		   pkgToRemove += "." + instance;

		fs.deleteDirectory(
				   (new File(solarisProductRegistry, 
		       		             pkgToRemove
		       		            )
				   ).getAbsolutePath(), 
				   false, 
			           true
				  );
            }
        
            // Deletions run before writes, so a modified object that shares a directory name with
            // a removed one is written after the old directory is gone.
            Properties props = new Properties();

	    for (Enumeration swPkgs = getModifiedSoftwarePackages(); 
	      		swPkgs.hasMoreElements();
	       )
	    {
		// One Properties object is reused and cleared for each modified object so no keys carry
		// over between packages.
		props.clear();
		writeSoftwareObject(props, (GenericSoftwareObject)swPkgs.nextElement());
	    }
        }
        catch (Exception e)
        {
            // An exception here stops the remaining deletions and writes and is only logged, so
            // finalizeRegistry does not throw it.
            logEvent(this, "err", e);
        }
    }
}
