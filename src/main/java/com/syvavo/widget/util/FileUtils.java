/*
 * Creates the app's storage layout and copies streams. setupStorage creates the data and content
 * directories and puts a .nomedia marker in the data directory. It then makes sure the ringtone
 * path is a directory, deleting a plain file that occupies that path first.
 */
package com.syvavo.widget.util;

import com.syvavo.widget.spiderman.WidgetPrefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public FileUtils() {
        super();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The finally block closes both streams even
     * when an error occurs, so the caller must not use either stream afterwards. If input.close
     * throws, the output is neither flushed nor closed.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];

        try {
            while(true) {
                int read = input.read(buffer);
                if(read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }
        }
        finally {
            input.close();
            output.flush();
            output.close();
        }
    }

    public static boolean ensureDirectory(String path) {
        File directory = new File(path);
        // Returns true only when it created the directory; it returns false both when the
        // directory already existed and when mkdirs failed.
        return !directory.exists() ? directory.mkdirs() : false;
    }

    public static boolean ensureNoMediaFile(String path) throws IOException {
        File file = new File(path);
        // Likewise returns false when the file already exists.
        return !file.exists() ? file.createNewFile() : false;
    }

    public static void setupStorage() throws IOException {
        FileUtils.ensureDirectory(WidgetPrefs.appDataDir);
        FileUtils.ensureDirectory(WidgetPrefs.contentDir);
        // The name is appended with no separator, so appDataDir must end with one for the marker
        // to land inside that directory.
        FileUtils.ensureNoMediaFile(WidgetPrefs.appDataDir + ".nomedia");
        File ringtonesDir = new File(WidgetPrefs.ringtonesDir);
        // A regular file at this path would make mkdirs fail, so that file is deleted; an existing
        // directory is kept.
        if(!ringtonesDir.isDirectory() && ringtonesDir.isFile()) {
            ringtonesDir.delete();
        }

        FileUtils.ensureDirectory(WidgetPrefs.ringtonesDir);
    }
}
