/*
 * File helpers check external storage, create folders and files at a full path, and save or load
 * one Serializable object in the app's private files area. Saved files are named only by file name
 * through the application context, so saveObject, loadObject and deleteFile all use the same
 * directory.
 */
package com.cyvorix.app.util;

import android.content.Context;
import android.os.Environment;

import com.cyvorix.app.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class StorageUtils {

    private static final String appDirSuffix = File.separator+"cyvorix";

    /**
     * crash 目录.
     */
    public static final String crashDirSuffix = File.separator+"crasherr";
    
    private static Context getAppContext() {
        return MyApplication.getInstance();
    }
    
    public static boolean isSdCardMounted() {
        // True only when the state is exactly MEDIA_MOUNTED, so a read-only mount does not count.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * 外部存储根目录
     */
    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsoluteFile();
    }
    
    /**
     * 创建文件夹和文件
     */
    public static File createFile(String folderPath, String fileName) {
        File destDir = null;
        File file = null;
        try {
            destDir = new File(folderPath);
            file = new File(folderPath + File.separator + fileName);
            // mkdirs creates any missing parent folders, and existing folders and files are left
            // as they are.
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {

        }
        // An IOException is swallowed, so the returned File may point to a file that was never
        // created; callers get the File object either way.
        return file;
    }
    /**
     * 序列化对象
     */
    public static boolean saveObject(Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file.
            fos = getAppContext().openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            // A trailing null is written after the object, and loadObject reads only the first
            // object.
            oos.writeObject(null);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The catch-all also covers the case where opening failed and the stream is still
                // null.
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return false;
    }
    
    /**
     * 反序列化对象
     */
    public static Serializable loadObject(String file) {
        // A missing file returns null before any stream is opened.
        if (!fileExists(file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = getAppContext().openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败，删除缓存
            if (e instanceof InvalidClassException) {
                deleteFile(file);
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }
    public static void deleteFile(String fileName) {
        File mFile = getAppContext().getFileStreamPath(fileName);
        if (mFile != null) {
            mFile.delete();
        }
    }
    private static boolean fileExists(String cachefile) {
        File data = getAppContext().getFileStreamPath(cachefile);
        return data.exists();
    }
}
