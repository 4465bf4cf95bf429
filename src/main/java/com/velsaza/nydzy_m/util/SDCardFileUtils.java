package com.velsaza.nydzy_m.util;

import java.io.File;

public class SDCardFileUtils {

    /** 删除目录下的全部内容，保留目录本身；目录不存在时什么也不做 */
    public static void cleanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
            file.delete();
        }
    }
}
