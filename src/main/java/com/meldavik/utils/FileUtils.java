/*
 * Reads, writes and deletes files by path. I/O failures are logged through Logs and reported as
 * null or false instead of being thrown.
 */
package com.meldavik.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /** 读出整个文件；读不到时返回 null */
    public static byte[] readFile(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            Logs.e("FileUtils", "readFile " + path + ": " + e);
            return null;
        }
    }

    /** 写文件，目录不存在时先建好 */
    public static boolean writeFile(String path, byte[] data) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is ignored; if the folder cannot be made, the write below fails
            // and returns false.
            file.getParentFile().mkdirs();
        }
        try {
            // Creates the file or truncates an existing one before writing.
            Files.write(file.toPath(), data);
            return true;
        } catch (IOException e) {
            Logs.e("FileUtils", "writeFile " + path + ": " + e);
            return false;
        }
    }

    public static boolean writeFile(String path, String content) {
        return writeFile(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /** 删除文件；是目录时连同其中内容一起删除 */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion. Children are deleted
        // first because a non-empty folder cannot be deleted, and delete failures are not
        // reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
