// Stand-in for the installer framework: the file service as other services call it.
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

public interface FileService {
    int deleteDirectory(String dir, boolean deleteContents, boolean deleteSubDirs) throws ServiceException;
}
