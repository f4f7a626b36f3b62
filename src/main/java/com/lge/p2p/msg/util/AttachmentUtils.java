/*
 * Opens message attachments in outside viewer apps, and saves an image the gallery hands back into
 * the Downloads folder on external storage. viewMediaItemEx builds one ACTION_VIEW intent and
 * picks its target and extras by whether the media is an image, audio or video. For images it tags
 * the intent with isP2PMsg and a fileName extra. When the gallery is asked to save, the intent
 * that comes back goes to saveMmsImage, which goes on only if isP2PMsg is set and storage is
 * present. saveImage then copies the data URI into a file with a free name and starts a media
 * scan.
 */
package com.lge.p2p.msg.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lge.p2p.msg.R;
import com.lge.p2p.msg.model.MediaModel;
import com.lge.p2p.msg.popup.MsgPopupMmsContentsView;
import com.lge.p2p.msg.vobject.VobjectItem;
import com.lge.p2p.msg.wrapper.DrmWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class AttachmentUtils {
    private static final String TAG = "AttachmentUtils";

    /**
     * intent to show image viewer
     */
    public static final String KEY_REQUEST_SAVE = "lge-request-save";
    /**
     * Added only when saving is requested and the installed gallery's version code is at least
     * 60000000.
     */
    public static final String KEY_REQUEST_FLOATING = "lge-request-floating";
    public static final String ACTION_SAVE = "com.lge.gallery.action.SAVE_URI";
    /**
     * Used only for image views that ask to save, so the result can come back to saveMmsImage;
     * every other launch passes -1.
     */
    public static final int REQUEST_CODE_VIEW_IMAGE = 100000;

    /**
     * P2PMsg MusicPreview related constants.
     */
    private static final String PACKAGE_NAME_MUSIC = "com.lge.music";
    /**
     * Audio preview activity inside the music package, used only when that package is installed.
     */
    private static final String CLASS_NAME_MUSIC_PREVIEWER = PACKAGE_NAME_MUSIC + ".AudioPreview";

    /**
     * Views the media without asking the gallery to offer saving.
     */
    public static void viewMediaItem(Context context, MediaModel mm) {
        viewMediaItemEx(context, mm, false);
    }

    /**
     * Shows a toast that points the user to the phone for vCalendar and vCard items; other types
     * are only logged. Returns true whenever both arguments are non-null, whatever the type, and
     * false otherwise.
     */
    public static boolean viewVObjectItem(Context context, VobjectItem vitem) {
        boolean retVal = false;

        if (context != null && vitem != null) {
            try {
                Uri vobject = vitem.getUri();
                String vobjectitemType = vitem.getType();
                if (vobject != null && "text/x-vcalendar".equalsIgnoreCase(vobjectitemType)) {
                    Toast.makeText(context, R.string.p2pmsg_show_vcal_check_phone, Toast.LENGTH_SHORT).show();
                } else if (vobject != null && "text/x-vcard".equalsIgnoreCase(vobjectitemType)) {
                    Toast.makeText(context, R.string.p2pmsg_show_vcard_check_phone, Toast.LENGTH_SHORT).show();
                } else {
                    Log.v(TAG, "Not support View!");
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException:" + e);
            }
            retVal = true;
        }
        return retVal;
    }

    /**
     * Launches a viewer for mm unless it is DRM-protected without a valid right; in that case it
     * only starts getting the right and returns without viewing. A null mm is only logged.
     */
    public static void viewMediaItemEx(Context context, MediaModel mm, boolean requestSave) {
        if (mm != null) {
            DrmWrapper drm = mm.getDrmObject();
            if (drm != null && !drm.isValidRight()) {
                // no valid right , so we can't open the drm file.
                // try to obtain the rights.
                drm.obtainNewRight(context);
            } else {
                Intent mediaViewer = new Intent(
                        Intent.ACTION_VIEW);
                // Lets the receiving app read the content URI; NEW_TASK is required when the
                // context is not an Activity.
                mediaViewer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mediaViewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mediaViewer.putExtra("floating.window.lowprofile", true);

                if (mm.isImage()) {
                    // Send the Intent to Gallery3D with an explicit class name.
                    mediaViewer
                            .setComponent(new ComponentName(
                                    "com.android.gallery3d",
                                    "com.android.gallery3d.app.Gallery"
                                    ));
                    // saveMmsImage ignores any returned intent that lacks this flag.
                    mediaViewer.putExtra("isP2PMsg", true);
                    mediaViewer.putExtra("SingleItemOnly",
                            true);
                    if (requestSave) {
                        // set the key value for requesting saving mms image.
                        mediaViewer
                        .putExtra(KEY_REQUEST_SAVE, true);
                        Log.d(TAG, "viewMmsMessageAttachment() noga : 60000000");
                        // The floating-window key is added only for gallery version codes of
                        // 60000000 or more; lower versions get the plain save request.
                        if (CommonUtil.getGalleryVersionCode(context) >= 60000000) {
                            // set the key value for requesting floating gallery 
                            mediaViewer
                            .putExtra(KEY_REQUEST_FLOATING, true);
                            Log.d(TAG, "viewMmsMessageAttachment() noga : KEY_REQUEST_FLOATING");
                        } else {
                            Log.d(TAG, "viewMmsMessageAttachment() noga : KEY_REQUEST_NORMAL");
                        }
                    }
                    try {
                        // saveImage builds the saved file name from this extra; if setting it
                        // fails, the error is only printed and the view still opens.
                        mediaViewer.putExtra("fileName", mm.getUri().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mm.isAudio()) {
                    // Prefers the decoded attachment name and falls back to the URI string, then
                    // strips the last dot and what follows, e.g. "song.mp3" becomes "song".
                    String decodedFName = MsgPopupMmsContentsView.getDecodedFileName(mm);

                    if (decodedFName == null) {
                        decodedFName = mm.getUri().toString();
                    }
                    if (decodedFName != null
                            && decodedFName.lastIndexOf('.') != -1) {
                        decodedFName = decodedFName.substring(0,
                                decodedFName.lastIndexOf('.'));
                    }
                    mediaViewer.putExtra("filename4mms", decodedFName);

                    PackageManager pm = context.getPackageManager();
                    try {
                        // Throws NameNotFoundException when the music package is absent, which
                        // leaves the intent implicit so any viewer for the type can take it.
                        pm.getApplicationInfo(PACKAGE_NAME_MUSIC, 0);
                        if (pm != null) {
                            mediaViewer.setClassName(PACKAGE_NAME_MUSIC, CLASS_NAME_MUSIC_PREVIEWER);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w(TAG, "com.lge.music is not exist");
                    }
                } else if (mm.isVideo()) {
                    // The title is the URI string with its last extension removed, e.g. "clip.3gp"
                    // gives "clip".
                    String decodedFName = mm.getUri().toString();
                    if (decodedFName != null
                            && decodedFName.lastIndexOf('.') != -1) {
                        decodedFName = decodedFName.substring(0,
                                decodedFName.lastIndexOf('.'));
                    }
                    mediaViewer.putExtra("title", decodedFName);
                    mediaViewer.putExtra("from_mms", true);
                    mediaViewer.setClassName("com.lge.videoplayer",
                            "com.lge.videoplayer.MediaView");
                }

                String contentType = null;
                Uri uri = mm.getUri();

                try {
                    // Protected media take their type from the DRM object; on any exception the
                    // type stays null and the intent carries the URI alone.
                    if (mm.isDrmProtected()) {
                        contentType = mm.getDrmObject().getContentType();
                    } else {
                        contentType = mm.getContentType();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Normalizing lowercases the URI scheme and the MIME type before the intent is
                // matched.
                mediaViewer.setDataAndTypeAndNormalize(uri, contentType);
                // need to set activity for result only for the GalleryApp
                if (mm.isImage() && requestSave) {
                    CommonUtil.startAnyActivity(context, mediaViewer, REQUEST_CODE_VIEW_IMAGE, true);
                } else {
                    // normal request to start gallery app.
                    // set -1 as a requestCode to indicate that there's no need for result.
                    CommonUtil.startAnyActivity(context, mediaViewer, -1, true);
                }
            }
        } else {
            Log.e(TAG, "[LGE] viewMediaItem / mm is null");
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator stops a sibling such as Download2/x from matching a base of Download.
     */
    private static boolean isInsideFolder(File folder, File candidate) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return candidate.getCanonicalPath().startsWith(base);
    }

    /**
     * Takes the intent returned by the gallery. It must be non-null and carry isP2PMsg=true, as
     * viewMediaItemEx sets it, and external or added storage must be available. Otherwise it only
     * logs or shows a no-storage toast.
     */
    public static void saveMmsImage(Context context, Intent data) {
        if (data == null) {
            Log.d(TAG, "null intent");
        } else if (!data.getBooleanExtra("isP2PMsg", false)) {
            Log.d(TAG, "it's not from P2PMsg, ignored.");
        } else if (MemoryStatus.externalMemoryAvailable() || MemoryStatus.externalAddMemoryAvailable()) {
            saveImage(context, data);
        } else {
            Toast.makeText(context, R.string.p2pmsg_no_storage_space, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the content at data.getData() into Downloads under a name built from the fileName
     * extra, adding "(n)" before the extension until the name is free. Any failure shows a
     * copy-failed toast.
     */
    private static void saveImage(Context context, Intent data) {
        int exisitCnt = 0;
        context.getString(R.string.p2pmsg_toast_template_saved);
        String savePath = Environment.getExternalStorageDirectory()
                .toString()
                + File.separator
                + Environment.DIRECTORY_DOWNLOADS
                + File.separator;
        String dialogTitle = context.getString(R.string.p2pmsg_sp_saved_to_internal_storage_NORMAL_single);
        File file = new File(savePath);
        // mkdir creates only the last folder level, so the external storage root must already
        // exist.
        if (!file.exists()) {
            file.mkdir();
        }

        InputStream in = null;
        RandomAccessFile out = null;
        String ext = "";
        String fileFullName = data.getStringExtra("fileName");
        String nameWithoutExt = fileFullName;

        Log.d(TAG, "fileFullName: " + fileFullName);

        if (fileFullName == null || fileFullName.length() == 0) {
            Toast.makeText(context, R.string.p2pmsg_sp_copy_attachment_fail_NORMAL,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The dot must come after index 0, so a name such as ".jpg" is kept whole as the base
            // name with an empty extension.
            if (fileFullName != null && fileFullName.length() > 0
                    && fileFullName.lastIndexOf('.') > 0) {
                nameWithoutExt = fileFullName.substring(0,
                        fileFullName.lastIndexOf('.'));
                ext = fileFullName.substring(fileFullName.lastIndexOf('.'));
            }
            // extension backup
            if (TextUtils.isEmpty(ext) && !TextUtils.isEmpty(data.getType())) {
                ext = MimeTypeMap.getSingleton()
                        .getExtensionFromMimeType(
                                data.getType().toLowerCase());
                if (!TextUtils.isEmpty(ext)) {
                    ext = "." + ext;
                    fileFullName = nameWithoutExt + ext;
                }
            }

            File newFile = new File(savePath + MmsItemUtils.getConvertInvaildChar(fileFullName));
            // Tries numbered names until one is free, e.g. with photo.jpg and photo(1).jpg present
            // the result is photo(2).jpg.
            while (true) {
                if (newFile.exists()) {
                    exisitCnt++;
                    newFile = new File(savePath + MmsItemUtils.getConvertInvaildChar(nameWithoutExt)
                            + "(" + exisitCnt + ")" + ext);
                } else {
                    break;
                }
            }

            try {
                // Rejects a name whose resolved path leaves the Downloads folder, such as one
                // containing "../", before any stream is opened or file created.
                if (!isInsideFolder(file, newFile)) {
                    throw new IOException("Invalid file name: " + newFile.getPath());
                }
                in = context.getContentResolver().openInputStream(
                        data.getData());
                out = new RandomAccessFile(newFile, "rw");

                // Copies in 10 KiB chunks until read returns -1 at end of stream.
                byte[] buf = new byte[10 * 1024];
                int readcount = 0;

                // write the file
                while (true) {
                    readcount = in.read(buf, 0, buf.length);
                    if (readcount == -1) {
                        break;
                    }

                    out.write(buf, 0, readcount);
                }

                Toast.makeText(context, dialogTitle, Toast.LENGTH_SHORT).show();
                // Scanning registers the new file with the media store, so gallery apps list it.
                MediaScannerConnection.scanFile(context, new String[] {
                        newFile.getPath()
                },
                        null, null);

            } catch (SecurityException e) {
                Log.e(TAG, "[saveImage]" + e.getMessage());
                Toast.makeText(context, R.string.p2pmsg_sp_copy_attachment_fail_NORMAL,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.p2pmsg_sp_copy_attachment_fail_NORMAL,
                        Toast.LENGTH_SHORT).show();
            } finally {
                // Each stream is closed on its own, so a failure closing one still lets the other
                // close.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
