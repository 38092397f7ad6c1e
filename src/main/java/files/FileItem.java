/*
 * A FileSource built from a File, adding nothing to the constructor.
 */
package files;

import storage.FileSource;

import java.io.File;

public class FileItem extends FileSource {

    public FileItem(File file) {
        super(file);
    }
}
