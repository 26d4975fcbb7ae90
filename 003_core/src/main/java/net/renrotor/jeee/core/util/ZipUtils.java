/*
 * Writes a file or a whole directory tree into one zip archive by walking directories recursively.
 * Each entry is named either as a path under the source's own name or as the bare file name.
 */
package net.renrotor.jeee.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtils {

    /**
     * 压缩文件或目录
     *
     * @param srcPath          源文件或目录
     * @param zipPath          zip文件
     * @param keepDirStructure 是否保留目录结构（否则目录中的文件都放在zip根下）
     */
    public static void toZip(String srcPath, String zipPath, boolean keepDirStructure) throws IOException {
        File src = new File(srcPath);
        // try-with-resources closes the zip stream, which finishes the archive even when
        // compressing fails halfway.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            compress(src, zos, src.getName(), keepDirStructure);
        }
    }

    /**
     * Files become entries holding their bytes, and directories recurse. With keepDirStructure, a
     * source "docs" holding a.txt and sub/b.txt gives "docs/a.txt" and "docs/sub/b.txt"; without
     * it, the entries are "a.txt" and "b.txt".
     */
    private static void compress(File file, ZipOutputStream zos, String name, boolean keepDirStructure) throws IOException {
        if (file.isFile()) {
            zos.putNextEntry(new ZipEntry(name));
            Files.copy(file.toPath(), zos);
            zos.closeEntry();
            return;
        }
        File[] files = file.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read. An empty
        // directory is written, as a name ending in "/", only when the structure is kept.
        if (files == null || files.length == 0) {
            if (keepDirStructure) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
            }
            return;
        }
        for (File child : files) {
            compress(child, zos, keepDirStructure ? name + "/" + child.getName() : child.getName(), keepDirStructure);
        }
    }
}
