/*
 * Reports free and total bytes for three storage areas through StatFs: the data directory, the
 * primary external storage, and the first removable volume listed by StorageManager. init must run
 * first, because the removable-volume lookups read the static StorageManager and card path that it
 * stores. Each external size method returns -1 when its storage is not mounted and 0 when the
 * StatFs query throws. formatSize turns a byte count into a comma-grouped KiB or MiB string.
 */
package com.lge.p2p.msg.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * This class check memory status (Memory size)
 */

public class MemoryStatus {
	private static final String TAG = "MemoryStatus";
	private static final boolean DEBUG = false;
	static final int ERROR = -1;

	/**
	 * Set by the first init call only; later calls with another Context change nothing.
	 */
	static Context sContext; 
    static StorageManager sStorageMgr = null;
    /**
     * Path of the removable volume, or of primary external storage when no removable volume
     * exists; it is the path whose state getExternalStorageStateEx queries.
     */
    static String sExternalSDCardPath = null;
    
    /**
	 * Check that the expanded memory is available 
	 */
	public static boolean externalMemoryAvailable() {
		// Only the MEDIA_MOUNTED state counts, so read-only mounted storage reports false.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public static boolean externalAddMemoryAvailable() {
		// Before init the storage manager is null, the state reads as removed, and this returns
		// false.
		return Environment.MEDIA_MOUNTED.equals(getExternalStorageStateEx());
	}
	
	/**
	 * Get available Internal Memory
	 */
	public static long getAvailableInternalMemorySize() {
		long availableInternalMemorySize = 0;
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());

			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Both factors are already long locals, so the product is computed in long and large
			// volumes do not overflow int.
			availableInternalMemorySize = availableBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return availableInternalMemorySize;
	}
	
	
	/**
	 * Get the entire Internal Memory
	 */
	public static long getTotalInternalMemorySize() {
		long totalInternalMemorySize=0;
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();

			totalInternalMemorySize = totalBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalInternalMemorySize;
	}
	
	/**
	 * Get the available expanded Memory
	 */
	public static long getAvailableExternalMemorySize() {
		long result;
		// -1 means not mounted, which keeps it apart from a mounted but unreadable volume, where
		// the result stays 0.
		if (externalMemoryAvailable()) {
			result = 0;
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());

				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				result = availableBlocks * blockSize;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = -1;
		}

		return result;
	}

	/**
	 * Get the entire expanded Memory
	 */
	public static long getTotalExternalMemorySize() {
		long result;
		if (externalMemoryAvailable()) {
			result = 0;
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());

				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				result = totalBlocks * blockSize;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = -1;
		}

		return result;
	}
	
	/**
	 * Get the available memory of the removable storage
	 */
	public static long getAvailableExternalAddMemorySize() {
		long result;
		// Mount state comes from the volume at the path stored by init, while the size comes from
		// a fresh removable-volume lookup.
		if (externalAddMemoryAvailable()) {
			result = 0;
			try {
				File path = getExternalStorageDirectoryEx();
				StatFs stat = new StatFs(path.getPath());

				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				result = availableBlocks * blockSize;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = -1;
		}

		return result;
	}
	
	/**
	 * Get the entire memory of the removable storage
	 */
	public static long getTotalExternalAddMemorySize() {
		long result;
		if (externalAddMemoryAvailable()) {
			result = 0;
			try {
				File path = getExternalStorageDirectoryEx();
				StatFs stat = new StatFs(path.getPath());

				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				result = totalBlocks * blockSize;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = -1;
		}

		return result;
	}
	
	public static String formatSize(long size)
	{
	    String suffix = null;
	    // Integer division truncates at each step: 1,500,000,000 bytes becomes 1464843 KiB and
	    // then 1430 MiB.
	    if (size >= 1024) {
	        suffix = "KiB";
	        size /= 1024;
	        if (size >= 1024) {
	            suffix = "MiB";
	            size /= 1024;
	        }
	    }

	    StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

	    // Commas go in from the right every three digits: "1430" has length 4, so one comma at
	    // offset 1 gives "1,430".
	    int commaOffset = resultBuffer.length() - 3;
	    while (commaOffset > 0) {
	        resultBuffer.insert(commaOffset, ',');
	        commaOffset -= 3;
	    }

	    if (suffix != null) resultBuffer.append(suffix);
	    return resultBuffer.toString();
	}
	
	public static String getExternalStorageState() {
		return android.os.Environment.getExternalStorageState();
	}

	public static String getExternalStorageStateEx() {
		String ret = Environment.MEDIA_REMOVED;
		try {
			// A missing manager or any exception from the query reports the storage as removed,
			// never as an error.
			ret = (sStorageMgr == null) ? Environment.MEDIA_REMOVED : sStorageMgr.getVolumeState(sExternalSDCardPath);
		} catch (Exception ex) {
			// ignored, the storage is reported as removed
		}
		return ret;
	}
	
	public static File getExternalStorageDirectoryEx() {
		StorageVolume sv = getStorageVolumeForSD();
        // Without a removable volume, this returns the primary external storage directory.
        return (sv == null) ? Environment.getExternalStorageDirectory() : new File(sv.getPath());
	}
	
	
    public static void init(Context ctx) {
        // The sContext guard makes init run only once per process.
        if (sContext == null) {
            sContext = ctx;
    		if (sStorageMgr == null) {
    			sStorageMgr = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
    		}
    		StorageVolume sv = getStorageVolumeForSD();
    		if (sv == null){
    			sExternalSDCardPath = Environment.getExternalStorageDirectory().getPath();
    		}else{
    			sExternalSDCardPath = sv.getPath();				
			}
        }
    }
	
    static StorageVolume getStorageVolumeForSD() {
    	// Returns the first removable volume in the manager's list order; with several removable
    	// volumes, the rest are ignored.
    	StorageVolume[] storageVolumes = sStorageMgr.getVolumeList();
		if (storageVolumes != null) {
			for (StorageVolume volume : storageVolumes) {
				if (volume.isRemovable()) {
					return volume;
				}
			}
		}
        return null;
    }

	static StorageManager getStorageMgr(Context ctx) {
		if (sStorageMgr == null) {
			sStorageMgr = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);	
		}
		return sStorageMgr;
	}
	
	public static long getFreeUserStorageSpace() {	
		 long retValue = 0;
		 try
		 {
			 StatFs mDataFileStats = new StatFs("/data");
			 if (mDataFileStats != null) {
				 mDataFileStats.restat("/data");
				 // The cast makes the multiplication use long, so the product does not overflow
				 // int.
				 retValue = (long)mDataFileStats.getAvailableBlocks() * mDataFileStats.getBlockSize();
			 }
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 return retValue;
	}

	
	public static boolean isSupportExternalSDCard() {
    	// The property defaults to "default" when unset, so the card counts as supported unless
    	// the build characteristics contain "nosdcard".
    	String characteristics = SystemProperties.get("ro.build.characteristics",
    			"default");
    	if (!characteristics.contains("nosdcard")) {
    		return true;
    	}
    	return false;
    }
}
