// Stand-in for the installer framework: the file service in plain Java that platform packs extend.
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.nio.file.Files;

public class PureJavaFileServiceImpl extends AbstractServiceImplementor implements FileService {

    public String createFileName(String dir, String name) {
        return new File(name).isAbsolute() ? name : new File(dir, name).getPath();
    }

    public String getCurrentDirectory() {
        return new File("").getAbsolutePath();
    }

    public boolean fileExists(String path) {
        return new File(path).exists();
    }

    public boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public String getParent(String path) {
        return new File(path).getParent();
    }

    public String getSeparator() {
        return File.separator;
    }

    public int deleteDirectory(String dir, boolean deleteContents, boolean deleteSubDirs) throws ServiceException {
        File d = new File(createFileName(getCurrentDirectory(), dir));
        if (!delete(d)) {
            throw new ServiceException(2, "Error deleting directory: " + d);
        }
        return 0;
    }

    private boolean delete(File f) {
        File[] entries = f.isDirectory() && !Files.isSymbolicLink(f.toPath()) ? f.listFiles() : null;
        for (int i = 0; entries != null && i < entries.length; i++) {
            delete(entries[i]);
        }
        return f.delete();
    }
}
