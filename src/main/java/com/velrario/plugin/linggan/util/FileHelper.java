package com.velrario.plugin.linggan.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

    /**
     * Writes content as UTF-8, creating the folders above the file; newLine adds a line break after
     * it.
     */
    public static void write(File file, String content, boolean append, boolean newLine) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            out.write(content.getBytes("UTF-8"));
            if (newLine) {
                out.write('\n');
            }
        } finally {
            out.close();
        }
    }
}
