/*
 * Deletes the regular files directly inside a folder whose extension, dot included, equals
 * fileType. Subfolders are skipped, and nothing is deleted when the path is not a directory.
 */
package com.torsaza.ra.health.utils;

import java.io.File;

public class FileUtils {

    public static void delete(File folder, String fileType){
        if (!folder.isDirectory()){
            return;
        }

        String[] fs = folder.list();
        for (String f:fs){
            KLog.e(f);
        }
        File[] files = folder.listFiles();
        for (File file :files ){
            if (!file.isDirectory()){
                String filename = file.getName();
                // 无扩展名的文件后缀视为空
                int dot = filename.lastIndexOf(".");
                // The suffix keeps its dot, so fileType must be like ".apk". For example,
                // "a.tar.gz" yields ".gz" and "README" yields "".
                String suffix = dot >= 0 ? filename.substring(dot) : "";
                KLog.e("delete",filename+suffix);
                if (suffix.equals(fileType)){
                    KLog.e("delete",filename);
                    file.delete();
                }
            }
        }
    }

}
