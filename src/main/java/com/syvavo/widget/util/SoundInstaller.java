/*
 * Copies a bundled MP3 asset into the ringtone directory and registers it in MediaStore,
 * optionally making it the default alarm, notification and ringtone sound. The file name is a dot
 * followed by the MD5 of the sound name, and the copy is skipped when a file of that name already
 * exists. A MediaStore query then chooses one of three paths: insert a new row, reuse the single
 * existing row's id, or delete duplicate rows and insert one. The URI that results is handed to
 * RingtoneManager.
 */
package com.syvavo.widget.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvavo.widget.spiderman.WidgetPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class SoundInstaller {
    private final static String tag = WidgetPrefs.prefixTag("SoundUtils");

    public SoundInstaller() {
        super();
    }

    /**
     * Deletes every row whose _data equals path and returns how many rows were removed.
     */
    public static int deleteMediaRow(Context context, String path, Uri uri) {
        return context.getContentResolver().delete(uri, "_data=?", new String[]{path});
    }

    public static void installRingtone(Context context, String soundName, boolean setDefaultRingtone) {
        boolean deleting = false;
        // The name depends only on soundName, so repeated calls for the same sound reuse one file.
        String path = Md5Utils.md5(soundName);
        FileUtils.ensureDirectory(WidgetPrefs.ringtonesDir);

        String finalPath = String.format("%s/.%s", WidgetPrefs.ringtonesDir, path);
        File ringtoneFile = new File(finalPath);
        // The comparison uses the dotted name, which matches the name written by finalPath.
        if(SoundInstaller.isNotInStorage("." + path)) {
            try {
                // The asset is looked up at the asset root as soundName plus ".mp3".
                String assetName = soundName + ".mp3";
                AssetManager assets = context.getAssets();
                InputStream input = assets.open(assetName);
                FileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new FileOutputStream(finalPath);
                } catch(FileNotFoundException e) {
                    // copyStream, which would close the input, is not reached on this path, so the
                    // input is closed here before the exception is rethrown.
                    input.close();
                    throw e;
                }
                FileUtils.copyStream(input, fileOutputStream);
            }
            catch(FileNotFoundException e) {
                e.printStackTrace();
                // On any copy error the method returns before touching MediaStore.
                return;
            }
            catch(IOException e) {
                e.printStackTrace();
                return;
            }
        }

        ContentValues values = new ContentValues();
        values.put("_data", finalPath);
        // Read after the copy, so this is the size of the written file.
        values.put("_size", ringtoneFile.length());
        values.put("mime_type", "audio/mpeg");
        // The title, display name and artist are the same for every soundName.
        values.put("title", "Spiderman - Who Are You");
        values.put("_display_name", "Spiderman - Who Are You");
        values.put("artist", "Spiderman");
        // These flags list the sound in the ringtone, notification and alarm pickers but not in
        // music.
        values.put("is_ringtone", true);
        values.put("is_notification", true);
        values.put("is_alarm", true);
        values.put("is_music", false);
        // The path decides which MediaStore audio table, internal or external, is queried and
        // written.
        Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(finalPath);
        Cursor cursor = null;
        int rowId;
        boolean insert;
        try {
            // A null cursor throws here and is caught; the sound is then neither registered nor
            // made a default.
            cursor = context.getContentResolver().query(contentUriForPath, null, "_data=?", new String[]{finalPath}, null);
            int count = cursor.getCount();
            if(count <= 0) {
                rowId = -1;
                insert = true;
            } else if(count > 1) {
                // Duplicate rows are removed and a fresh one is inserted
                rowId = -1;
                insert = true;
                deleting = true;
            } else if(count == 1) {
                int colId = cursor.getColumnIndex("_id");
                if(cursor.moveToFirst()) {
                    rowId = cursor.getInt(colId);
                } else {
                    rowId = -1;
                }
                insert = false;
            } else {
                rowId = -1;
                insert = false;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            rowId = -1;
            insert = false;
            return;
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        if(deleting) {
            // Runs before the insert, so the table ends with one row for this path.
            deleteMediaRow(context, finalPath, contentUriForPath);
        }

        Uri insertReturnedUri;
        if(insert) {
            insertReturnedUri = context.getContentResolver().insert(contentUriForPath, values);
        }
        else {
            // For an existing row the URI is the table URI plus its id, for example .../media/42.
            Uri.Builder uriBuilder = contentUriForPath.buildUpon();
            String idString = String.valueOf(rowId);
            uriBuilder.appendPath(idString);
            insertReturnedUri = uriBuilder.build();
        }

        if(setDefaultRingtone) {
            // Alarm, notification and ringtone
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, insertReturnedUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, insertReturnedUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, insertReturnedUri);
        }
    }

    /**
     * Returns true when the ringtone directory is missing or empty, or when no entry matches. It
     * returns false only on an exact match.
     */
    public static boolean isNotInStorage(String toCompare) {
        String[] fileNames = new File(WidgetPrefs.ringtonesDir).list();
        if(fileNames != null && fileNames.length > 0) {
            int index = 0;

            String fileName;
            while(true) {
                if(index >= fileNames.length) {
                    return true;
                }

                fileName = fileNames[index];

                // Compares against bare entry names, case-sensitively, so toCompare must not
                // include a directory part.
                if(toCompare.equals(fileName)) {
                    return false;
                }

                ++index;
            }
        }

        return true;
    }
}
