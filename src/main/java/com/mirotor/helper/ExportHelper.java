/*
 * Copies the app's database file mirotor.db to and from a single backup file, database_backup.db,
 * in a MiroTor folder under the public Downloads directory. Both directions build the same path
 * through createMiroTorFolder, copy the whole file with file channels, and log an IOException
 * instead of throwing it. After an export, the media scanner is told about the new file so that it
 * gets indexed.
 */
package com.mirotor.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ExportHelper
{
    private static final String TAG = "ExportHelper";

    private static File createMiroTorFolder()
    {
        // Get the external storage state
        String state = Environment.getExternalStorageState();

        // Is the external storage mounted
        if (!Environment.MEDIA_MOUNTED.equals(state))
            Log.d(TAG, "External storage not mounted");

        // Get the download folder
        String downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

        // Create the default folder
        File miroTor = new File(String.format("%s/MiroTor", downloadFolder));
        // An unmounted storage state is only logged, and the method still goes on to build and
        // return the folder path.
        if (!miroTor.exists())
        {
            Log.d(TAG, "Folder not found. Creating new folder");

            // A failed mkdirs is only logged and the File is still returned, so the copy that
            // follows fails with an IOException, which is caught.
            if (!miroTor.mkdirs())
                Log.e(TAG, "Failed to create MiroTor folder");
            else
                Log.d(TAG, "Folder created successfully");
        }
        else
            Log.d(TAG, "Folder exists");

        return miroTor;
    }

    private static void updateMediaStore(Context context, File file)
    {
        Uri uri = Uri.fromFile(file);

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public static void exportDatabase(Context context)
    {
        // Backup destination
        File backupDb = new File(String.format("%s%sdatabase_backup.db", createMiroTorFolder().getPath(), File.separator));

        // Source database
        File db = context.getApplicationContext().getDatabasePath("mirotor.db");

        try
        {
            // The source opens first, so a missing database throws FileNotFoundException before
            // the backup file is created or truncated. transferFrom then copies src.size() bytes
            // starting at position 0.
            try (FileChannel src = new FileInputStream(db).getChannel();
                 FileChannel dst = new FileOutputStream(backupDb).getChannel())
            {
                dst.transferFrom(src, 0, src.size());
            }

            Log.d(TAG, "Backup exported");

            // Reached only after the copy has finished without an exception.
            updateMediaStore(context, backupDb);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    public static void importDatabase(Context context)
    {
        // Backup source
        File backupDb = new File(String.format("%s%sdatabase_backup.db", createMiroTorFolder().getPath(), File.separator));

        // Destination database
        File db = context.getApplicationContext().getDatabasePath("mirotor.db");

        try
        {
            // The backup opens first, so a missing backup throws before the live database file is
            // truncated. Once both streams are open, the database file is replaced byte for byte
            // by the backup.
            try (FileChannel src = new FileInputStream(backupDb).getChannel();
                 FileChannel dst = new FileOutputStream(db).getChannel())
            {
                dst.transferFrom(src, 0, src.size());
            }

            Log.d(TAG, "Backup imported");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
