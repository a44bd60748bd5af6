package com.fenmetix.pba2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utility {
    private static final String TAG = "Utility";

    /**
     * Zips the files of the folder at sourcePath, each under its own name, into the zip file
     * toLocation. Returns false when the zip could not be written.
     */
    public static boolean zipFileAtPath(String sourcePath, String toLocation) {
        File[] files = new File(sourcePath).listFiles();
        if (files == null) {
            return false;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(toLocation))) {
            byte[] buf = new byte[1024];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Zip fail: " + toLocation, e);
            return false;
        }
    }
}
