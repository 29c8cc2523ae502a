/*
 * Shared helpers for the app: reading text and images from the documents directory with a fallback
 * to assets, a cache of fonts by name, a one-entry cache for the last image, dp-to-pixel
 * conversion, a package check, a share intent and checks on storage state. The caches are static
 * and shared by every caller, and asyncGetDrawable reads the same one-entry cache that getDrawable
 * fills.
 */
package ru.weltetor.pdd.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.activities.BaseActionBarActivity;
import ru.weltetor.pdd.data.UserData;

public class Utils {
    //region fields

    protected static final String TAG = Utils.class.getName();

    protected static final Map<String,Typeface> fonts = new HashMap<String,Typeface>();

    public static final Random randomizer = new Random(System.currentTimeMillis());

    protected static String lastDrawablePath = null;
    protected static Drawable lastDrawable = null;

    //endregion

    //region public

    public static String readTextFile(final String path ) {
        String text = "";
        InputStream stream = null;

        try {
            // A file in the documents directory wins over an asset with the same relative path.
            File file = new File( getDocumentsDir(), path);
            if( file.exists() )
                stream = new FileInputStream(file);
            else
                stream = App.context.getAssets().open(path);

            // The whole content is read in one call into a buffer sized from available() and
            // decoded with the default charset. Any IOException, including a missing asset, gives
            // an empty string.
            byte[] buffer = new byte[stream.available()];

            int readCount = stream.read(buffer);
            text = new String(buffer, 0, readCount);

            stream.close();
        } catch ( IOException ex ) {
            Log.e( TAG, "Can't read string from file: " + path, ex );
        }

        return text;
    }

    public static int dpToPx(float dp) {
        int result;

        // With no context, the density is taken as 2; for example, 10dp gives 20.
        if( App.context == null )
            result = (int)(dp*2);
        else {
            float scale = App.context.getResources().getDisplayMetrics().density;

            // Adding 0.5 rounds positive values to the nearest pixel; for example, 3dp at density
            // 1.5 gives 4.5 + 0.5 = 5.
            result = (int)(dp*scale+0.5f);
        }

        return result;
    }

    public static void measurePerformance( Runnable action, String title ) {
        action.run();
    }

    public static Typeface getTypeface(String fontName) {
        Typeface font;

        // Each font name is loaded from assets once and kept for the life of the process.
        if (fonts.containsKey(fontName)) {
            font = fonts.get(fontName);
        } else {
            font = Typeface.createFromAsset(App.context.getAssets(), fontName);
            fonts.put(fontName, font);
        }

        return font;
    }

    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = App.context.getPackageManager();
        boolean installed;

        try {
            // Only a missing package throws here, which means it is not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch( PackageManager.NameNotFoundException ex ) {
            installed = false;
        }

        return installed;
    }

    public static Drawable getDrawable( final String assetPath ) {
        Drawable result = null;

        // lastDrawablePath starts null, so the first call always loads. The match ignores case, so
        // paths that differ only in case share the cached image.
        if( assetPath.equalsIgnoreCase(lastDrawablePath) ) {
            result = lastDrawable;
        } else {
            try {
                InputStream stream = null;
                File file = new File( getDocumentsDir(), assetPath);
                if( file.exists() )
                    stream = new FileInputStream(file);
                else
                    stream = App.context.getAssets().open(assetPath);
                Drawable resultDrawable = Drawable.createFromStream(stream, null);
                // A null decode is not cached and is returned as null; an IOException also gives
                // null.
                if( resultDrawable != null ) {
                    lastDrawablePath = assetPath;
                    lastDrawable = resultDrawable;
                }

                stream.close();
                result = resultDrawable;
            } catch( IOException ex ) {
            }
        }

        return result;
    }

    public static void asyncGetDrawable( final String assetPath, final IGetAssetsDrawableCallback cb ) {
        // On a cache hit, the callback runs at once on the calling thread. Otherwise it runs
        // later, on the main thread, from onPostExecute.
        if( assetPath.equalsIgnoreCase(lastDrawablePath) ) {
            cb.onLoad( lastDrawable );
        } else {
            new AsyncTask<Void,Void,Drawable>() {
                @Override
                protected Drawable doInBackground(Void... params) {
                    return getDrawable( assetPath );
                }

                @Override
                protected void onPostExecute(Drawable drawable) {
                    cb.onLoad( drawable );
                }
            }.execute();
        }
    }

    public static void share() {
        // Without a current activity, nothing is shared and the flag stays unchanged.
        if (BaseActionBarActivity.current != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Я изучаю ПДД по этому приложению.");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + App.context.getPackageName());
            sendIntent.setType("text/plain");
            BaseActionBarActivity.current.startActivity(Intent.createChooser(sendIntent, "Рассказать друзьям"));

            // The flag is set as soon as the chooser opens, whether or not the user finishes
            // sharing.
            UserData.setIsUserToldFriends(true);

            BaseActionBarActivity.current.updateUI();
        }
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static File getDocumentsDir() {
        // Storage must be mounted read-write to be used; a read-only mount falls back to the
        // internal files directory.
        return isExternalStorageWritable() && isExternalStorageReadable() ? App.context.getExternalFilesDir("data") : App.context.getFilesDir();
    }

    //endregion

    //region nested classes

    public interface IGetAssetsDrawableCallback {
        public void onLoad( Drawable data );
    }

    //endregion
}
