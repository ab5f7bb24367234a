/*
 * Removes a path depth first: deleteFile empties a folder before deleting it, because File.delete
 * fails on a folder that still has entries.
 */
package com.evvinex.yoyolib.lib.help;

import java.io.File;

/**
 * File helpers.
 */
public class FileHelp {

    /**
     * Deletes the file or folder at path, a folder with everything in it. A missing path is left
     * as it is.
     */
    public static void deletePath(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Delete results are ignored, so an entry that stays leaves its parent folder in place
        // silently.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
