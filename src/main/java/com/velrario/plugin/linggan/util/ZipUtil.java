/*
 * Extracts every entry of a zip archive under an output path, creating parent folders as needed
 * and skipping entries whose resolved path falls outside that path. unzip copies each file through
 * a 1 KB buffer, and isInsideOutPath checks each entry first by comparing canonical paths. Errors
 * are printed, not thrown, so a failure partway leaves earlier files in place.
 */
package com.velrario.plugin.linggan.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
    /**
     * 缓冲器大小
     */
    static final int BUFFER = 1024;

    /**
     * @param zipFileString 入参，源压缩包路径
     * @param outPathString 入参，zip解压后存放的路径
     */
    public static void unzip(String zipFileString, String outPathString) {
        try (ZipFile zipFile = new ZipFile(zipFileString)) {
            Enumeration<?> entryEnum = zipFile.entries();
            ZipEntry zipEntry = null;
            while (entryEnum.hasMoreElements()) {
                zipEntry = (ZipEntry) entryEnum.nextElement();
                // The entry name is joined by plain concatenation, e.g. "/data/out/" + "a/b.txt";
                // without a trailing separator the name merges into the last folder name.
                File target = new File(outPathString + zipEntry.getName());
                // Entries such as "../x" resolve outside the base and are skipped without notice.
                if (!isInsideOutPath(outPathString, target)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }

                BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));

                File p = target.getParentFile();
                if (p != null && !p.exists()) {
                    p.mkdirs();
                }

                // Closing the archive also closes the entry's input stream when a step fails.
                try (FileOutputStream fileOutputStream = new FileOutputStream(target);
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFFER)) {

                    byte[] buffer = new byte[BUFFER];

                    int readsize = -1;

                    while ((readsize = bufferedInputStream.read(buffer, 0, BUFFER)) != -1) {
                        bufferedOutputStream.write(buffer, 0, readsize);
                    }

                    bufferedOutputStream.flush();
                }
                bufferedInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideOutPath(String outPathString, File target) throws IOException {
        // Base is the output folder itself when the path ends in a separator, otherwise its
        // parent, matching how concatenation merges the name: "/out" plus "x" gives "/outx",
        // checked against "/". An empty path means the current directory.
        File base = new File(outPathString.length() == 0 ? "." : outPathString).getAbsoluteFile();
        if (outPathString.length() != 0 && !outPathString.endsWith("/") && !outPathString.endsWith(File.separator)) {
            base = base.getParentFile();
            if (base == null) {
                return false;
            }
        }
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        // The trailing separator in the prefix stops "/out2/f" from passing as inside base "/out";
        // a target equal to base was accepted just above.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }
}
