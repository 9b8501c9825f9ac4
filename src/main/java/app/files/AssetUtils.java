/*
 * Copies bundled assets into the app's private files folder, checks whether an asset folder holds
 * a given name, and decodes an asset image into a Bitmap. Each public method first lists one asset
 * folder, and a failed listing is logged and treated as an empty folder. The methods share no
 * state.
 */
package app.files;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Копирование и загрузка файлов из assets приложения
 * @see FileUtils
 *
 */
public abstract class AssetUtils {
    /**
     * Each entry is copied on its own, so a failing entry is logged and skipped while the rest
     * still copy. Files are saved under their bare name, without the asset folder.
     */
    public static void copyAssets(Context context, AssetManager assetManager, String path) {
        String[] files = null;

        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        if (files != null) for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            // An empty path means the asset root: path "img" and name "a.png" give "img/a.png",
            // while path "" gives just "a.png".
            String assetPath = (path.length() > 0) ? path + "/" + filename : filename;

            try {
                in = assetManager.open(assetPath);
                out = context.openFileOutput(filename, Context.MODE_PRIVATE);

                copyStream(in, out);
            } catch (IOException e) {
                Log.e("AssetsUtils", "Failed to copy asset file: " + filename, e);
            } finally {
                // Each stream is closed even after a failed copy, and a close error is only
                // printed, not rethrown.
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

    /**
     * Writes only the bytes just read, so a short last chunk, say 300 of 1024 bytes, adds no stale
     * bytes. The caller closes both streams.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * Matches the exact, case-sensitive name in that one folder only, and returns false when the
     * listing fails.
     */
    public static boolean hasAsset(AssetManager assetManager, String path, String filename) {
        boolean res = false;
        String[] files = null;

        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            Log.e("FileUtils", "Failed to get asset file list.", e);
        }

        if (files != null) for (String assetFileName : files) {
            if(assetFileName.equals(filename)) {
                res = true;
                break;
            }
        }
        return res;
    }

    public static Bitmap loadBitmap(Context context, AssetManager assetManager, String path, String fileName, boolean inSample) {
        InputStream in = null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if(inSample) {
            // A sample size of 2 halves each side, so an 800x600 image decodes as 400x300 and uses
            // a quarter of the memory.
            options.inSampleSize = 2;
        }
        String[] files = null;

        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            Log.e("FileUtils", "Failed to get asset file list.", e);
        }

        if (files != null) for (String filename : files) {
            String assetPath = (path.length() > 0) ? path + "/" + filename : filename;

            if(filename.equals(fileName)) {

                // Opens the asset through the context's AssetManager, not the one passed in, and
                // the loop stops at the first name that opens.
                try {
                    in = context.getAssets().open(assetPath);
                    break;
                } catch (IOException e) {
                    Log.e("FileUtils", "Failed to copy asset file: " + fileName, e);
                }
            }
        }
        if(in != null) {
            try {
                // decodeStream gives null for data it cannot decode, and a missing asset also
                // leaves the result null.
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return bitmap;
   }

}
