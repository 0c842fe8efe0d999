/*
 * Deletes the file at a path; false when nothing was deleted.
 */
package com.pellalix.android;

import java.io.File;

public class FileUtil {
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
