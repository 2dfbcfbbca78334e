/*
 * Mirrors the product registry into the native Solaris package registry under /var/sadm/pkg, one
 * directory per package instance holding a pkginfo file. initializeRegistry runs the parent setup
 * and then readVPD, which parses each pkginfo written by this class into a GenericSoftwareObject
 * and caches it by key. removeSoftwareObject queues cached objects for deletion unless the removal
 * happens inside updateSoftwareObjectKeyVersion. finalizeRegistry runs the parent step and then
 * writeVPD, which deletes the queued package directories and writes pkginfo, install and save
 * entries for each modified object. Keys are stored as "uid:version:instance", versions as
 * "major.minor.update.maintenance.DSP=formatted", and references as '|'-joined fields, and each
 * loader reads back what its writer produces.
 */
package com.installshield.wizard.platform.solaris;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.registry.PureJavaRegistryServiceImpl;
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
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The class that keeps track of the entire system and all the software
 * on that system.  Working with; SoftwareObjects, SoftwareVersions, and 
 * SoftwareObjectKeys.
 */
public class SolarisRegistryServiceImpl extends PureJavaRegistryServiceImpl {
    /**
     * Native objects removed outside an update: writeVPD deletes their package directories, and
     * writeSoftwareObject skips them.
     */
    private Vector deleted = new Vector();
    /**
     * Appended after each parent key by writeParents.
     */
    private static final String spaceSeparator = new String(new byte[]{32});
    private static final String DISPLAY="DSP";
    private static final String DISPLAY_DELIM=DISPLAY+"=";
    /**
     * True only while updateSoftwareObjectKeyVersion runs, so removals made during a version
     * change do not queue the package for deletion.
     */
    private boolean removeForUpdate = false;
    /**
     * Objects read from disk by readVPD, keyed by HashKey so that lookups match on UID, version
     * and instance.
     */
    private Hashtable nativeSoftwareObjects = new Hashtable();
    /**
     * Each subdirectory of this path is one package instance, named by its PKGINST value.
     */
    private static final String solarisProductRegistry = new File(File.separator+"var"+File.separator+"sadm"+File.separator+"pkg").getAbsolutePath();

    public SolarisRegistryServiceImpl() {
	super();
    }

    /**
     * The first object stored for a key wins; a later object with an equal key is ignored.
     */
    private void addToNativeSoftwareObjects(SoftwareObjectKey key, SoftwareObject object) {
	HashKey hashKey = new HashKey(key);
	if (!nativeSoftwareObjects.containsKey(hashKey)) {
	    nativeSoftwareObjects.put(hashKey, object);
	}
    }

    /**
     * Replaces null with an empty string because Properties, as a Hashtable, throws
     * NullPointerException on a null value.
     */
    private Object assertNotNull(Object obj) {
	if (obj != null)
	    return obj;
	else
	    return "";
    }

    /**
     * The parent step runs first; the native pkginfo files are written afterwards.
     */
    public void finalizeRegistry() throws ServiceException {
	super.finalizeRegistry();
	writeVPD();
    }

    private SoftwareObject getNativeSoftwareObject(SoftwareObjectKey key) {
	HashKey hashKey = new HashKey(key);
	if (nativeSoftwareObjects.containsKey(hashKey)) {
	    return (SoftwareObject) nativeSoftwareObjects.get(hashKey);
	}
	return null;
    }

    /**
     * Returns "" once the tokens are exhausted, so a key string with missing fields yields empty
     * parts instead of an exception.
     */
    private String getNextToken(StringTokenizer tokenizer) {
	String token = "";

	try {
	    token = tokenizer.nextToken();
	} catch (Exception e) {}

	return token;
    }

    /**
     * Returns the package name held in the "solaris_pkginfo" extended property, or "" if the
     * object is null, is not a GenericSoftwareObject, or has no such entry.
     */
    private String getSolarisPackageName(SoftwareObject object) {
	String pkgName = "";

	if (object != null && object instanceof GenericSoftwareObject ) {
	    // check the extended properties for solaris_pkginfo extension
	    Dictionary extendedProperties = ((GenericSoftwareObject)object).getExtendedProperties();
	    for ( Enumeration e = extendedProperties.keys(); e.hasMoreElements(); ) {
		Object key = e.nextElement();
		Object value = extendedProperties.get(key);
		if (key.equals("solaris_pkginfo") && value instanceof SolarisPkginfoExtra ) {
		    pkgName = ((SolarisPkginfoExtra)value).getPkg();
		}
	    }
	}
	return	pkgName;
    }

    /**
     * Gives a non-zero score only when the user.name property equals "root"; when the property is
     * absent it defaults to "notroot", so the result is 0.
     */
    public int getSystemCompatibility() {

	/*Hack determine if user is root */

	if (System.getProperty("user.name","notroot").equals("root")) {
	    return SystemCompatability.getScore();
	} 

	return 0;
    }

    /**
     * Initializes the registry and reads the native Solaris package registry.
     */
    public void initializeRegistry() throws ServiceException {
	super.initializeRegistry();
	readVPD();
    }

    /**
     * Splits each line at its first '=' and trims the key and value, so "NAME = A=B" gives key
     * NAME and value "A=B". Lines starting with '#' or '!', lines without '=' and lines starting
     * with '=' are skipped. Unlike Properties.load, backslash escapes are not processed, so values
     * are kept literally.
     */
    private void load(Properties props, InputStream stream) throws IOException {
	BufferedReader in = new BufferedReader(new InputStreamReader(stream));
	String line = in.readLine();
	if (line != null) {
	    line = line.trim();
	}
	int sepPos=-1;

	while (line != null) {
	    if ((sepPos = line.indexOf("=")) > 0 && !line.startsWith("#") && !line.startsWith("!")) {
		props.put(line.substring(0, sepPos).trim(), line.substring(sepPos + 1).trim());
	    }

	    line = in.readLine();
	}

	in.close();
    }

    private SoftwareVersion[] loadCompatibleVersions(Properties props) {
	SoftwareVersion[] compatibleVersions = new SoftwareVersion[0];

	return	compatibleVersions;
    }

    /**
     * ISJE_PARENTS is split on the StringTokenizer default whitespace delimiters, and each part is
     * parsed as "uid:version:instance". If the property is missing, the tokenizer throws
     * NullPointerException; readVPD catches and logs it and skips that package.
     */
    private SoftwareObjectKey[] loadParents(Properties props) {
	StringTokenizer tokenizer = new StringTokenizer(props.getProperty("ISJE_PARENTS"));
	Vector v = new Vector();

	while (tokenizer.hasMoreTokens()) {
	    SoftwareObjectKey key = loadSoftwareObjectKey(tokenizer.nextToken());
	    v.addElement(key);
	}

	SoftwareObjectKey[] parents = new SoftwareObjectKey[v.size()];
	v.copyInto(parents);

	return	parents;
    }

    /**
     * Reads entries ISJE_REQUIRED.1 through ISJE_REQUIRED.<count>, numbered from 1 as
     * writeRequired writes them. A missing count means none, and a non-numeric count throws
     * NumberFormatException, which readVPD catches.
     */
    private SoftwareObjectReference[] loadRequired(Properties props) {
	int count = Integer.parseInt(props.getProperty("ISJE_REQUIRED_COUNT", Integer.toString(0)));

	if (count == 0) {
	    return	new SoftwareObjectReference[0];
	}

	SoftwareObjectReference[] refs = new SoftwareObjectReference[count];

	for (int i = 0; i < count; i++) {
	    String s = props.getProperty("ISJE_REQUIRED." + (i + 1));
	    SoftwareObjectReference ref = loadSoftwareObjectReference(s);
	    refs[i] = ref;
	}

	return	refs;
    }

    /**
     * Standard pkginfo fields (NAME, DESC, VENDOR, BASEDIR) and the ISJE_ fields become object
     * properties. When a field is absent, publicly shareable defaults to false, active to true and
     * install status to 0. The PKG value is stored last as an extended property so later writes
     * reuse the same package name.
     */
    private SoftwareObject loadSoftwareObject(Properties props) {
	GenericSoftwareObject obj = new GenericSoftwareObject();

	obj.setName(props.getProperty("NAME", ""));
	obj.setDisplayName(props.getProperty("ISJE_NAME", ""));
	obj.setDescription(props.getProperty("DESC", ""));
	obj.setVendor(props.getProperty("VENDOR", ""));
	obj.setVendorWebsite(props.getProperty("ISJE_WEB", ""));
	obj.setProductNumber(props.getProperty("ISJE_PRODUCT_NUMBER", ""));
	obj.setInstallLocation(props.getProperty("BASEDIR", ""));
	obj.setSources(loadSources(props.getProperty("ISJE_SOURCES")));
	obj.setRequired(loadRequired(props));
	obj.setParents(loadParents(props));
	obj.setCompatibleVersions(loadCompatibleVersions(props));
	obj.setPubliclyShareable(Boolean.valueOf(props.getProperty("ISJE_IS_PUBLICLY_SHAREABLE", new Boolean(false).toString())));
	obj.setUninstaller(props.getProperty("ISJE_UNINSTALLER"));
	obj.setActive(Boolean.valueOf(props.getProperty("ISJE_IS_ACTIVE", new Boolean(true).toString())));
	obj.setInstallStatus(Integer.parseInt(props.getProperty("ISJE_INSTALL_STATUS", Integer.toString(0))));
	obj.setKey(loadSoftwareObjectKey(props));
	setSolarisPackageName(props,obj);

	return	obj;
    }

    /**
     * Parses "uid:version:instance". Missing parts become "", and a missing or non-numeric
     * instance becomes 1, so "abc::x" gives UID "abc" and instance 1.
     */
    private SoftwareObjectKey loadSoftwareObjectKey(String key) {
	StringTokenizer tokenizer = new StringTokenizer(key, ":");
	SoftwareObjectKey keyInfo = new SoftwareObjectKey();

	keyInfo.setUID(getNextToken(tokenizer));
	keyInfo.setVersion(loadSoftwareVersion(getNextToken(tokenizer)));

	try {
	    keyInfo.setInstance(Integer.parseInt(getNextToken(tokenizer)));
	} catch (NumberFormatException n) {
	    keyInfo.setInstance(1);
	}

	return keyInfo;
    }

    /**
     * The UID and version come from ISJE_UID and VERSION, and the instance from the PKGINST suffix
     * after its first '.'. A missing PKGINST throws NullPointerException, which readVPD catches.
     */
    private SoftwareObjectKey loadSoftwareObjectKey(Properties props) {
	SoftwareObjectKey key = new SoftwareObjectKey();

	key.setUID(props.getProperty("ISJE_UID"));
	key.setVersion(loadSoftwareVersion(props.getProperty("VERSION")));
	int instance=1;
	String pkginst=props.getProperty("PKGINST"); 

	// the instance number follows the '.' in the package instance name
	if ( pkginst.indexOf(".")>0)  {
	    try {
	    instance = Integer.parseInt(pkginst.substring((pkginst.indexOf(".")+1)));
	    } catch (NumberFormatException n) {
	    }
	}
	key.setInstance(instance);


	return	key;
    }

    /**
     * Reads the fields in the order writeSoftwareObjectReference joins them with '|': key,
     * sources, resolution preference and display name. A non-numeric preference falls back to 2.
     */
    private SoftwareObjectReference loadSoftwareObjectReference(String ref) {
	GenericTokenizer tokenizer = new GenericTokenizer(ref, 4, "|");
	String keyString = tokenizer.nextToken();
	SoftwareObjectKey key = loadSoftwareObjectKey(keyString);

	SoftwareObjectReference s = new SoftwareObjectReference();
	s.setKey(key);

	s.setSources(loadSources(tokenizer.nextToken()));

	try {
	    s.setResolutionPreference(Integer.parseInt(tokenizer.nextToken()));
	} catch (NumberFormatException n) {
	    s.setResolutionPreference(2);
	}

	s.setDisplayName(tokenizer.nextToken());
	return	s;
    }

    /**
     * Takes four dot-separated parts, then searches the rest for "DSP=". Only the text after the
     * marker becomes the formatted version, so it can contain dots of its own.
     */
    private SoftwareVersion loadSoftwareVersion(String version) {
	GenericTokenizer tokenizer = new GenericTokenizer(version, 5, ".");
	SoftwareVersion softwareVersion = new SoftwareVersion();

	softwareVersion.setMajor(tokenizer.nextToken());
	softwareVersion.setMinor(tokenizer.nextToken());
	softwareVersion.setUpdate(tokenizer.nextToken());
	softwareVersion.setMaintenance(tokenizer.nextToken());

	String format="";
	int idx = 0;
	String remain = tokenizer.remaining();

	// For example, a remainder of "DSP=1.2 beta" gives idx 0, and the substring from index 4 gives
	// "1.2 beta". Without the marker, the formatted version stays "".
	if ( (idx = remain.indexOf(DISPLAY_DELIM) ) != -1 ) {
	format = remain.substring((idx+DISPLAY_DELIM.length()) );
	} 

	softwareVersion.setFormatted(format);
	return softwareVersion;
    }

    private String[] loadSources(String sources) {
	String[] s = new String[0];
	return s;
    }

    /**
     * If File.list returns null because the directory is missing or unreadable, nothing is loaded.
     * Only pkginfo files carrying ISJE_NAME are loaded, so packages installed by other means are
     * left out of the cache. An exception in one package is logged and the loop moves on to the
     * next.
     */
    private void readVPD() {
	File path = new File(solarisProductRegistry);
	String[] registryDirs = path.list();

	if (registryDirs == null) {
	    return;
	}

	FileInputStream fi = null;
	// A single Properties object is shared by all packages and cleared at the start of each
	// iteration, so keys from one package cannot carry into the next.
	Properties props = new Properties();

	for (int i=0; i < registryDirs.length; i++ ) {
	    try {
		SoftwareObject toAdd;
		props.clear();
		File f = new File ( new File(path.getAbsolutePath(), registryDirs[i]).getAbsolutePath(), "pkginfo");

		if (f.exists() && f.isFile()) {
		    fi = new FileInputStream(f);
		    load(props, fi);
		    fi.close();

		    if (props.getProperty("ISJE_NAME") != null) { // if the name is there then this was a universal package
			toAdd = loadSoftwareObject(props);
			addToNativeSoftwareObjects(toAdd.getKey(), toAdd);
		    }
		}
	    } catch (Exception e) {
		this.logEvent(this, "err", e);
	    }
	}
    }

    /**
     * Queues the package for deletion only when the registry still knows the key, no update is in
     * progress, and the object was read from disk at startup. The parent removal always runs.
     */
    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException {
	if (this.getSoftwareObject(key) != null) {
	    if (!removeForUpdate) {
		SoftwareObject so = getNativeSoftwareObject(key);
		if (so != null) {
		    deleted.addElement(so);
		}
	    }
	}

	super.removeSoftwareObject(key);
    }

    /**
     * Writes the comment line and a timestamp line, then key=value lines in ascending key order,
     * using an insertion sort into a fixed array. For the keys C, A, B: C fills slot 0; A is less
     * than C, so C shifts to give [A,C]; B is less than C, so C shifts to give [A,B,C].
     */
    private void save(Properties props, OutputStream outputStream, String comment) {
	PrintWriter out = new PrintWriter(outputStream);
	out.println("# " + comment);
	out.println("# " + Calendar.getInstance().getTime().toString());

	Enumeration e = props.keys();
	String[] sortedKeys = new String[props.size()];

	for (int i = 0; i < sortedKeys.length; i++) {
	    String key = (String)e.nextElement();

	    for (int j = 0; j < sortedKeys.length; j++) {
		if (sortedKeys[j] == null) {
		    sortedKeys[j] = key;

		    break;
		} else {
		    if (key.compareTo(sortedKeys[j]) < 0) {
			for (int k = sortedKeys.length - 1; k > j; k--) {
			    sortedKeys[k] = sortedKeys[k - 1];
			}

			sortedKeys[j] = key;

			break;
		    }
		}
	    }
	}

	for (int i = 0; i < sortedKeys.length; i++) {
	    out.println(sortedKeys[i] + "=" + props.getProperty(sortedKeys[i]));
	}

	out.flush();
	out.close();
    }

    /**
     * Stores PKG under "solaris_pkginfo"; the value may be null if pkginfo lacks PKG. The cast
     * holds for the objects loadSoftwareObject creates.
     */
    private void setSolarisPackageName(Properties props, SoftwareObject obj) {
	SolarisPkginfoExtra pkgExtra = new SolarisPkginfoExtra() ;
	pkgExtra.setPkg(props.getProperty("PKG") ) ;
	Dictionary extendedProperties = ((GenericSoftwareObject)obj).getExtendedProperties();
	extendedProperties.put("solaris_pkginfo",pkgExtra);
    }

    /**
     * The finally block resets the flag even when the parent update throws.
     */
    public SoftwareObjectKey updateSoftwareObjectKeyVersion(SoftwareObjectKey key, SoftwareObjectKey newKey) throws ServiceException  {
	removeForUpdate=true;
	try {
	    return super.updateSoftwareObjectKeyVersion(key, newKey);
	} finally {
	    removeForUpdate=false;
	}
    }

    private void writeCompatibleVersions(Properties props, SoftwareVersion[] compatibleVersions) {}

    /**
     * Each key is followed by the separator, so the value has a trailing separator, and an empty
     * array gives "".
     */
    private void writeParents(Properties props, SoftwareObjectKey[] parents) {
	StringBuffer buffer = new StringBuffer();

	for (int i = 0; i < parents.length; i++) {
	    buffer.append(writeSoftwareObjectKey(parents[i])).append(spaceSeparator);
	}

	props.put("ISJE_PARENTS", buffer.toString());
    }

    /**
     * The script prints a notice and exits with status 1 to stop a pkgrm run. The uninstaller path
     * is named only if that file exists.
     */
    private void writePreremoveScript(File installDir, String uninstaller) throws IOException {
	// write out a 'preremove' script into the install directory.
	// it will do nothing but warn the solaris pkgrm that it is NOT to be run
	// and return a non zero exit code
	StringBuffer script = new StringBuffer() ;
	script.append("#!/bin/sh").append('\n') ;
	script.append("echo \"InstallShield Universal...\"").append('\n') ;
	if (uninstaller == null || !(new File(uninstaller).exists()) ) {
	    script.append("echo \"This Solaris Package should be uninstalled only using the Universal product uninstaller\"").append('\n') ;
	} else {
	    script.append("echo \"This Solaris Package should be uninstalled only using the Universal product uninstaller located at "+uninstaller+"\"").append('\n') ;
	}
	script.append("exit 1").append('\n') ;

	// write out the preremove script to the installDir
	FileOutputStream fo = new FileOutputStream(new File(installDir,"preremove"));
	ByteArrayInputStream bin = new ByteArrayInputStream(script.toString().getBytes());
	CoreFileUtils.copy(bin,fo);
	bin.close() ;
	fo.flush();
	fo.close();
    }

    /**
     * The count is always written, as 0 when there are none, so loadRequired finds it.
     */
    private void writeRequired(Properties props, SoftwareObjectReference[] required) {
	if (required.length > 0) {
	    props.put("ISJE_REQUIRED_COUNT", Integer.toString(required.length));

	    for (int i = 0; i < required.length; i++) {
		props.put("ISJE_REQUIRED." + (i + 1), writeSoftwareObjectReference(required[i]));
	    }
	} else {
	    props.put("ISJE_REQUIRED_COUNT", Integer.toString(0));
	}
    }

    /**
     * Vector.contains matches with equals against the queued objects. The pkginfo file goes in the
     * directory named by PKGINST, which writeSoftwareObjectKey sets. Any exception while writing
     * the files is logged as a warning and leaves that package partly written.
     */
    private void writeSoftwareObject(Properties props, SoftwareObject obj) {
	if (!deleted.contains(obj)) {
	    props.put("NAME", assertNotNull(obj.getName()));
	    props.put("ISJE_NAME", assertNotNull(obj.getDisplayName()));
	    props.put("DESC", assertNotNull(obj.getDescription()));
	    props.put("VENDOR", assertNotNull(obj.getVendor()));
	    props.put("ISJE_WEB", assertNotNull(obj.getVendorWebsite()));
	    props.put("ISJE_PRODUCT_NUMBER", assertNotNull(obj.getProductNumber()));
	    props.put("BASEDIR", assertNotNull(obj.getInstallLocation()));
	    props.put("ISJE_SOURCES", writeSources(obj.getSources()));
	    writeRequired(props, obj.getRequired());
	    writeParents(props, obj.getParents());
	    writeCompatibleVersions(props, obj.getCompatibleVersions());
	    props.put("ISJE_IS_PUBLICLY_SHAREABLE", new Boolean(obj.isPubliclyShareable()).toString());
	    props.put("ISJE_UNINSTALLER", assertNotNull(obj.getUninstaller()));
	    props.put("ISJE_IS_ACTIVE", new Boolean(obj.isActive()).toString());
	    props.put("ISJE_INSTALL_STATUS", Integer.toString(obj.getInstallStatus()));
	    writeSoftwareObjectKey(props, obj.getKey());

	    // Fixed pkginfo fields: ARCH comes from the running JVM's os.arch property.
	    props.put("CATEGORY", "application");

	    props.put("ARCH", System.getProperty("os.arch"));

	    // what version of PVOF does this code write
	    props.put("ISJE_VPD_VERSION", "4.5");

	    props.put("CLASSES", "none");
	    FileOutputStream output = null;

	    try {
		File file = new File(new File(solarisProductRegistry,props.getProperty("PKGINST")).getAbsolutePath(), "pkginfo");
		File dir = new File(file.getParent());

		if (!dir.exists())
		    dir.mkdirs();

		output = new FileOutputStream(file.getAbsolutePath());
		save(props, output, "VPD  created by InstallShield Universal Installer");
		output.close();

		// create 'install' directory
		File f = new File ( new File(solarisProductRegistry,props.getProperty("PKGINST")).getAbsolutePath() , "install");
		// mkdir returns false for an existing directory, so the exists and isDirectory check also
		// accepts a directory left from an earlier write.
		f.mkdir();
		if (f.exists() && f.isDirectory()) {
		    // install directory successfully created, write the preremove script file
		    // that prevents the product from being removed outside of universal.
		    writePreremoveScript(f,obj.getUninstaller());
		} else {
		    // unable to create install directory
		    logEvent(this, "wrn", "\'install\' directory can't be created while registering the solaris software package - "+obj.getName() );
		}
		//create save directory
		f = new File ( new File(solarisProductRegistry,props.getProperty("PKGINST")).getAbsolutePath() , "save");
		f.mkdir();

	    } catch (Exception e) {
		this.logEvent(this, "wrn", e);
	    }
	}
    }

    /**
     * Produces "uid:version:instance", the inverse of loadSoftwareObjectKey(String).
     */
    private String writeSoftwareObjectKey(SoftwareObjectKey key) {
	StringBuffer buffer = new StringBuffer();

	buffer.append(key.getUID()).append(":");
	buffer.append(writeSoftwareVersion(key.getVersion())).append(":");
	buffer.append(Integer.toString( key.getInstance()));

	return buffer.toString();
    }

    /**
     * The package name comes from the object's extension, or else "IS" plus the first 7 characters
     * of the UID. For example, UID "0123456789abc" gives PKG "IS0123456", and with instance 2
     * gives PKGINST "IS0123456.2". Instance 1 gets no suffix, matching the default of 1 on read. A
     * UID shorter than 7 characters throws StringIndexOutOfBoundsException, which
     * writeSoftwareObject catches.
     */
    private void writeSoftwareObjectKey(Properties props, SoftwareObjectKey key) {
	props.put("ISJE_UID", key.getUID().trim() );
	props.put("VERSION", writeSoftwareVersion(key.getVersion()));
	String solarisPackage="";
	// If getSoftwareObject throws ServiceException, PKGINST and PKG stay unset for this object.
	try {
	    SoftwareObject aSoftwareObject = getSoftwareObject(key);
	    solarisPackage=getSolarisPackageName(aSoftwareObject);
	    if (solarisPackage.length() == 0 ) {
		solarisPackage="IS"+key.getUID().substring(0,7);
	    }
	    if (key.getInstance() > 1 ) {
		props.put("PKGINST",solarisPackage+"."+key.getInstance());
	    } else {
		props.put("PKGINST",solarisPackage);
	    }

	    props.put("PKG", solarisPackage) ;

	} catch ( ServiceException e ) {
	}
    }

    /**
     * The '|' separators and field order must match loadSoftwareObjectReference.
     */
    private String writeSoftwareObjectReference(SoftwareObjectReference reference) {
	StringBuffer buffer = new StringBuffer();

	buffer.append(writeSoftwareObjectKey(reference.getKey())).append("|");
	buffer.append(writeSources(reference.getSources())).append("|");
	buffer.append(Integer.toString(reference.getResolutionPreference())).append("|");
	buffer.append(reference.getDisplayName());

	return	buffer.toString();
    }

    /**
     * For example, parts 1, 2, 0, 0 with formatted "1.2" give "1.2.0.0.DSP=1.2", which
     * loadSoftwareObjectVersion's reader loadSoftwareVersion splits back apart.
     */
    private String writeSoftwareVersion(SoftwareVersion version) {
	StringBuffer buffer = new StringBuffer();

	buffer.append(version.getMajor()).append(".");
	buffer.append(version.getMinor()).append(".");
	buffer.append(version.getUpdate()).append(".");
	buffer.append(version.getMaintenance()).append(".").append(DISPLAY).append("=");
	buffer.append(version.getFormatted());

	return	buffer.toString();
    }

    private String writeSources(String[] sources) {
	StringBuffer buffer = new StringBuffer();
	return	buffer.toString();
    }

    /**
     * Deletes queued packages first, naming their directories the same way writeSoftwareObjectKey
     * does, and then writes each modified object. An exception stops the remaining work and is
     * logged.
     */
    private void writeVPD() {

	try {
	    FileService svc = (FileService)getServices().getService("fileService");
	    // delete the files from the VPD before calculating the vpd files changes

	    // delete the files from the tracking directory
	    for (Enumeration d = deleted.elements(); d.hasMoreElements();) {
		GenericSoftwareObject g = (GenericSoftwareObject)d.nextElement();
		String pkgName = getSolarisPackageName(g) ;
		// ^^ current solarisRegistryService persists the key as ISxxxxxxxxxx...
		if (pkgName.length() == 0 ) {
		    pkgName="IS"+g.getKey().getUID().substring(0,7);
		}
		int instance=g.getKey().getInstance();
		if (instance>1) {
		    pkgName+="."+instance;
		}

		svc.deleteDirectory(new File(solarisProductRegistry, pkgName).getAbsolutePath(), false, true);
	    }



	    Properties props = new Properties();
	    Enumeration changed = getModifiedSoftwarePackages();

	    while (changed.hasMoreElements()) {
		// Cleared per object so each pkginfo holds only its own fields.
		props.clear();

		SoftwareObject so = (SoftwareObject)changed.nextElement();

		writeSoftwareObject(props, so);
	    }
	} catch (Exception e) {
	    logEvent(this, "err", e);
	}
    }

    /**
     * Wraps a key so Hashtable lookups compare UID, version and instance through
     * equalsWithInstance. hashCode adds the hash of the instance's decimal string, so keys that
     * differ only in instance usually get different hashes.
     */
    private class HashKey {
	private SoftwareObjectKey key;

	HashKey(SoftwareObjectKey key) {
	    this.key = key;
	}

	public boolean equals(Object obj) {
	    System.out.println("Object for equals: " + obj);

	    boolean equal = false;

	    if (obj instanceof HashKey && key != null) {
		HashKey test = (HashKey)obj;
		equal = key.equalsWithInstance(test.getKey());
	    }

	    return	equal;
	}

	public SoftwareObjectKey getKey() {
	    return	this.key;
	}

	public int hashCode() {
	    return key.hashCode() + String.valueOf(key.getInstance()).hashCode();
	}
    }
}
