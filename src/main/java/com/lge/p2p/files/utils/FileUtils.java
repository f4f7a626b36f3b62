/*
 * Converts between files and protobuf ByteStrings for transfer. Small files are read whole, big
 * files in segments of up to 300 KB through one shared static buffer, and CRC32 can be computed
 * over a file. On the writing side, a new file is created with any missing parent directories and
 * later segments are appended. When the target name is taken, an alternate "name(n).ext" path is
 * tried, and an equal-length existing file is treated as a duplicate and rejected by a null
 * return.
 */
package com.lge.p2p.files.utils;

import com.google.protobuf.ByteString;
import com.lge.p2p.utils.Logging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class FileUtils {
    /**
     * One shared buffer for every getByteStringFromBigFile call; its 307200 bytes cap a segment.
     */
    static byte[] sBuffer = new byte[1024 * 300];

    public static ByteString getByteStringFromFile(String uri) {
        File file = new File(uri);

        ByteString result = null;
        BufferedInputStream bis = null;

        if (file.exists()) {
            Logging.i("Start making ByteString!!!");
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                // Reads to end of stream, so the whole file is held in memory; null is returned
                // for a missing file or a read error.
                result = ByteString.readFrom(bis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * <p>
     * There is a file as same as it in the dirPath.
     * <p>
     * If that so, size of original is different with the file, change name of the new file to
     * prevent from overwriting original. if not change return null.
     *
     * @param bsFile
     * @param path
     * @param cur
     * @return if there is no same name of file and it is written, then return URI of the file.
     */
    public static String makeFileFromByteString(ByteString bsFile, String path, int cur) {
        Logging.i("Start making a file from ByteString!!!");

        String resultUri = null;
        File file = new File(path);
        if (!file.exists()) {
            resultUri = MakeNewFile(bsFile, path);
        } else {
            // Each recursion raises the counter, trying "pic(1).jpg", then "pic(2).jpg", until a
            // free name or an equal-length file is found.
            int newCur = cur + 1;

            // Only length is compared, so any existing file of the same size counts as a duplicate
            // and the method returns null.
            if (file.length() == bsFile.size()) {
                Logging.e("Duplicated file --> reject to save this file to Gallery");
            } else {
                resultUri = makeFileFromByteString(bsFile, makeNewFilePath(path, newCur), newCur);
            }
        }

        return resultUri;
    }

    public static ByteString getByteStringFromBigFile(FileInputStream fis) {
        ByteString result = null;

        if (fis == null) {
            Logging.e("ERROR!!! -> FileInputStream is null");
        } else {
            try {
                // Reads at most 307200 bytes from the stream's current position, so repeated calls
                // on one stream return consecutive segments; -1 at end of stream gives null.
                int size = fis.read(sBuffer, 0, 1024 * 300);
                Logging.i("buffer length = " + size);
                if (size > 0) {
                    // copyFrom copies the bytes, so the returned segment doesn't change when the
                    // shared buffer is reused.
                    result = ByteString.copyFrom(sBuffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static long checksumBufferedInputStream(String filename) throws IOException {
        FileInputStream fis = null;
        InputStream inputStream = null;
        CRC32 crc = new CRC32();
        int cnt;
        try {
            fis = new FileInputStream(filename);
            inputStream = new BufferedInputStream(fis);

            // Bytes are fed to the CRC one at a time; the buffered stream keeps this from hitting
            // the file per byte.
            while ((cnt = inputStream.read()) != -1) {
                crc.update(cnt);
            }
        } catch (IOException e) {
            // An open or read failure is only printed, so the CRC of whatever was read is
            // returned, 0 for a file that could not be opened.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return crc.getValue();
    }

    /**
     * To make big file from Byte stream.
     *
     * @param bsFile
     * @param path
     * @param cur
     * @param count
     * @return if the first segment creates the file or a later segment is appended, then
     *         return URI of the file.
     */
    public static String makeBigFileFromByteString(ByteString bsFile, String path, long cur, int count) {
        Logging.i("Start making a big file from ByteString!!! if cur(" + cur + ") is 1");
        String resultUri = null;
        File newFile = new File(path);

        // Segment 1 creates the file, and every later segment appends to path as given. Callers
        // must therefore pass the path that segment 1 returned, which differs when the name was
        // taken.
        if (cur == 1) {
            resultUri = makeFile(bsFile, path, count, newFile);
        } else {
            resultUri = appendFile(bsFile, path, newFile);
        }
        return resultUri;
    }

    private static String makeFile(ByteString bsFile, String path, int count, File newFile) {
        String resultUri = null;
        if (!newFile.exists()) {
            resultUri = MakeNewFile(bsFile, path);
        } else {
            // An existing target hands over to makeFileFromByteString with the next counter, so
            // the duplicate-length check applies to big files too.
            int newCount = count + 1;
            resultUri = makeFileFromByteString(bsFile, makeNewFilePath(path, newCount), newCount);
        }
        return resultUri;
    }

    private static String appendFile(ByteString bsFile, String path, File newFile) {
        FileOutputStream fos = null;
        String resultUri = null;

        if (!newFile.exists()) {
            Logging.e("ERROR!! The target file is deleted!!! cant save!!!");
        } else {
            try {
                // true opens in append mode; a missing target or failed write returns null.
                fos = new FileOutputStream(newFile, true);
                bsFile.writeTo(fos);
                fos.flush();
                resultUri = path;
            } catch (IOException e) {
                e.printStackTrace();
                resultUri = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return resultUri;
    }

    private static String MakeNewFile(ByteString bsFile, String path) {
        String fileUri = null;
        FileOutputStream fos = null;
        File file = null;

        Logging.i("Make a file!!!");
        try {
            // FileName.path is everything before the last separator, e.g. "/a/b" for
            // "/a/b/pic.jpg".
            File dir = makeDirectory(FileName.path(path));
            file = makeFile(dir, path);
            // makeFile can return a file it failed to create, so existence is rechecked before
            // writing.
            if (file != null && file.exists()) {
                fos = new FileOutputStream(file);
                bsFile.writeTo(fos);
                fos.flush();
                fileUri = path;
            }
            // The path is returned only when the file exists and the payload was
            // written.
        } catch (IOException e) {
            e.printStackTrace();
            fileUri = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileUri;
    }

    private static File makeDirectory(String dirPath) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                // Thrown so MakeNewFile catches it and returns null.
                throw new IOException("mkdirs failed");
            }
        }
        return dir;
    }

    private static File makeFile(File dir, String path) {
        File file = null;
        boolean isSuccess = false;
        // A null return when the parent path is not a directory makes MakeNewFile skip the write.
        if (dir.isDirectory()) {
            file = new File(path);
            if (!file.exists()) {
                try {
                    isSuccess = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Logging.i("createNewFile: " + isSuccess);
                }
            }
        }
        return file;
    }

    private static String makeNewFilePath(String path, int newCur) {
        // Extension only counts when a "." follows the last separator: "/a/pic.jpg" with 1 gives
        // "/a/pic(1).jpg", and "/a/README" gives "/a/README(1)".
        String extension = path.lastIndexOf(FileName.EXTENSION_SEPARATOR) > path.lastIndexOf(FileName.PATH_SEPARATOR)
                ? FileName.EXTENSION_SEPARATOR + FileName.extension(path) : "";
        return FileName.path(path) + FileName.PATH_SEPARATOR + FileName.name(path) + FileName.LEFT_BRACKET + newCur
                + FileName.RIGHT_BRACKET + extension;
    }

    static class FileName {
        public final static String EXTENSION_SEPARATOR = ".";
        public final static String PATH_SEPARATOR = File.separator;
        public final static String LEFT_BRACKET = "(";
        public final static String RIGHT_BRACKET = ")";

        public static String extension(String path) {
            int index = path.lastIndexOf(EXTENSION_SEPARATOR);
            // With no "." this returns the whole path, which is why makeNewFilePath checks first.
            return path.substring(index + 1);
        }

        /**
         * With no "." after the last separator the whole file name is used.
         */
        public static String name(String path) {
            int extensionIdx = path.lastIndexOf(EXTENSION_SEPARATOR);
            int startIdx = path.lastIndexOf(PATH_SEPARATOR);
            if (extensionIdx <= startIdx) {
                extensionIdx = path.length();
            }
            String name = path.substring(startIdx + 1, extensionIdx);

            // strip a "(n)" counter suffix added by makeNewFilePath
            int cnt = name.lastIndexOf(LEFT_BRACKET);
            if (cnt != -1) {
                // The cut is at the last "(", so "pic(1)" becomes "pic" and "a(b" becomes "a";
                // this keeps counters from stacking as "pic(1)(2)".
                name = name.substring(0, cnt);
            }
            return name;
        }

        public static String path(String path) {
            int index = path.lastIndexOf(PATH_SEPARATOR);
            // A path with no separator makes index -1 and substring throws
            // StringIndexOutOfBoundsException.
            return path.substring(0, index);
        }

        public static String file(String path) {
            // Rebuilds "name.ext" without any "(n)" counter, e.g. "pic" + "." + "jpg" for
            // "/a/pic(3).jpg".
            return name(path) + EXTENSION_SEPARATOR + extension(path);
        }
    }
}
