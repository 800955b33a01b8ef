/*
 * Blocking file helpers for reading assets and text files, writing text, copying files, and
 * checking or deleting paths. Failures never throw out of these methods. Each one logs through
 * Logger.e and printStackTrace, then returns null or false instead.
 */
package com.lanlavex.warhammer_radio.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static String readFromAssets(Context c, String path) {
        String values = null;
        try (InputStream is = c.getAssets().open(path)) {
            // The buffer is sized from available() and filled by one read. The bytes are decoded
            // with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);

            values = new String(buffer);
        } catch (Exception e) {
            Logger.e(e.toString());
            e.printStackTrace();
        }
        // Stays null when opening or reading the asset fails.
        return values;
    }

    public static boolean write(String path, String data) {
        try {
            File file = new File(path);
            // Parent directories are not created, so a missing directory ends in IOException and
            // false. FileWriter without append replaces any existing content.
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileWriter fw = new FileWriter(file.getAbsoluteFile());
                 BufferedWriter bw = new BufferedWriter(fw)) {
                bw.write(data);
            }
            return true;
        } catch (IOException e) {
            Logger.e(e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public static String read(String path) {
        try (FileReader fr = new FileReader(path);
             BufferedReader br = new BufferedReader(fr)) {
            StringBuffer fileContent = new StringBuffer("");
            String str;
            // readLine strips line terminators and each line gets "\n" appended. So "a\r\nb" comes
            // back as "a\nb\n", and an empty file returns "".
            while ((str = br.readLine()) != null) {
                fileContent.append(str + "\n");
            }
            return fileContent.toString();
        } catch (IOException e) {
            Logger.e(e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static boolean copy(File src, File dest) {
        boolean result = true;
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            // Copies in 1 KB chunks into a truncated dest. If an exception occurs midway, the
            // partly written dest stays on disk and the result is false.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * False both when the path does not exist and when deletion fails.
     */
    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
