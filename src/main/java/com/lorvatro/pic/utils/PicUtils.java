package com.lorvatro.pic.utils;

import android.util.Base64;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PicUtils {

    /**
     * The file's bytes in Base64, or null when it can't be read.
     */
    public static String imageToBase64(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
