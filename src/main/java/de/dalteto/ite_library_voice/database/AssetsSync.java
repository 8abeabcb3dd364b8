package de.dalteto.ite_library_voice.database;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the voice model folders and the word dictionaries from the APK's assets into the external
 * files dir and builds each language's word database from its dictionary. The work runs in the
 * background; onSyncDone comes on the main thread.
 */
public class AssetsSync {

    private static final String TAG = "_ITE_ASSETS_SYNC";
    /**
     * The word databases by language code, named as RecognitionDB opens them.
     */
    public static final String[] LANGUAGES = {"english", "german", "french", "italian", "spanish"};
    private OnStatusListener onStatusListener;

    public interface OnStatusListener {
        void onStatus(String text);

        void onSyncDone();
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.onStatusListener = listener;
    }

    public void syncronize(final Context con) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File appDir = con.getExternalFilesDir(null);
                try {
                    copyAssets(con, "voice", appDir);
                    copyAssets(con, "database", appDir);
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                    onStatusListener.onStatus("Copy failed: " + e.getMessage());
                }
                for (String language : LANGUAGES) {
                    onStatusListener.onStatus("Building word database: " + language);
                    new RecognitionDB().createDBFromDict(con, language, language + ".dic");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onStatusListener.onSyncDone();
            }
        }.execute();
    }

    /**
     * An asset path without children is a file and is copied, its folders made first; a folder is
     * walked.
     */
    private void copyAssets(Context con, String path, File appDir) throws IOException {
        String[] children = con.getAssets().list(path);
        File target = new File(appDir, path);
        if (children.length == 0) {
            onStatusListener.onStatus("Copying " + path);
            target.getParentFile().mkdirs();
            InputStream in = con.getAssets().open(path);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            out.close();
            in.close();
        } else {
            for (String child : children)
                copyAssets(con, path + "/" + child, appDir);
        }
    }
}
