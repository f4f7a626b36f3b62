/*
 * Reports free space on external storage through StatFs and decides whether a save still leaves a
 * fixed reserve of EXTERNAL_STORAGE_AVAILABLE_SIZE bytes free.
 */
package com.lge.p2p.files.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileSpaceHelper {

    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory() + File.separator;
    public static final long SIZE_KB = 1024;
    public static final long SIZE_MB = SIZE_KB * SIZE_KB;
    public static final long EXTERNAL_STORAGE_AVAILABLE_SIZE = 5326194L;

    public static long getExternalAvailableSpaceInBytes() {
        // Stays -1 if StatFs fails. That makes both isAvailableSpaceToSave variants return false,
        // and the KB and MB variants return 0 by integer division.
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Both factors are widened to long before multiplying so large volumes don't overflow
            // int.
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableSpace;
    }

    public static long getExternalAvailableSpaceInKB() {
        return getExternalAvailableSpaceInBytes() / SIZE_KB;
    }

    public static long getExternalAvailableSpaceInMB() {
        return getExternalAvailableSpaceInBytes() / SIZE_MB;
    }

    public static boolean isAvailableSpaceToSave() {
        if (getExternalAvailableSpaceInBytes() > EXTERNAL_STORAGE_AVAILABLE_SIZE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAvailableSpaceToSave(long cur) {
        // there is delay in reading packet, so one more segment is counted as already received.
        long size = 307200L + 307200L * cur;

        if (getExternalAvailableSpaceInBytes() > size + EXTERNAL_STORAGE_AVAILABLE_SIZE) {
            return true;
        } else {
            return false;
        }
    }
}
