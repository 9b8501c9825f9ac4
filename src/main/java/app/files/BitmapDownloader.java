/*
 * Static helpers for cached image files stored either in app-private storage or at an external
 * path, as chosen by each task's or config's storage location. loadBitmap decodes a cached file,
 * and cacheExists tests for one. writeCache and clearCache hand eviction and clearing to FileUtils
 * or ExternalFileUtils per location. The remaining helpers work on plain java.io.File objects and
 * paths.
 */
package app.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.MemoryUtils;
import app.util.StringUtils;

import com.dravera.belsario.LoadTask;
import com.dravera.belsario.TheApplication;

import java.io.File;
import java.io.FileInputStream;

public abstract class BitmapDownloader {

    public static boolean cacheExists(Context context, LoadTask task) {
        // Private files are checked by alias through FileUtils, along with the task's enabled
        // flag; external ones by whether the full path is a regular file. Any other location
        // counts as absent.
        switch (task.getLocation()) {
            case DOWNLOAD_TO_PRIVATE:
                return FileUtils.fileExists(context, task.isEnabled(), task.getAlias());
            case DOWNLOAD_TO_EXTERNAL:
                return isFilePath(task.getFullPath(context));
            default:
                return false;
        }
    }

    public static Bitmap loadBitmap(Context context, LoadTask task, boolean sample) {
        MemoryUtils.logMemory("loadBitmap");

        FileInputStream fs = null;
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (sample) {
            // A sample size of 2 halves width and height, so 2000x1000 decodes as 1000x500, about
            // a quarter of the pixels.
            options.inSampleSize = 2;
        }

        try {
            if (FileStorageConfig.StorageLocation.DOWNLOAD_TO_EXTERNAL == task.getLocation()) {
                if (isFilePath(task.getFullPath(context))) {
                    bitmap = BitmapFactory.decodeFile(task.getFullPath(context), options);
                }
            } else if (FileStorageConfig.StorageLocation.DOWNLOAD_TO_PRIVATE == task.getLocation()) {
                // When enabled, the alias is read from the application's cache directory;
                // otherwise it is read from the context's private files through openFileInput.
                if (task.isEnabled()) {
                    fs = new FileInputStream(new File(TheApplication.getInstance().getCacheDir(), task.getAlias()));
                } else {
                    fs = context.openFileInput(task.getAlias());
                }
                if (fs != null) {
                    bitmap = BitmapFactory.decodeStream(fs, null, options);
                }
            }
        } catch (Exception e) {
            // Any exception while opening or decoding leaves bitmap null, which is what the caller
            // receives.
            e.getMessage();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
        return bitmap;
    }

    // Deletes the oldest matching file other than localFile; with a maxSize, only once the
    // matching files together are larger than it.
    public static boolean evictOldestFile(File[] files, String matchName, String localFile, Long maxSize) {
        // Starting from the current time, the scan keeps the oldest candidate seen so far; because
        // of <=, a tie goes to the later file in the array.
        Long time = System.currentTimeMillis();
        long size = 0L;

        int sourceIndex = -1;

        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                // Only regular files whose names start with matchName count, and that includes
                // localFile, whose size is added to the total although it is never chosen.
                if (!file.isDirectory() && file.isFile() && file.getName().startsWith(matchName)) {

                    if (file.lastModified() <= time) {
                        if (!file.getName().equalsIgnoreCase(localFile)) {
                            sourceIndex = i;
                            time = file.lastModified();
                        }
                    }

                    size += sizeOf(file);
                }
            }

            if (maxSize != null) {
                // With a limit, the method deletes only when the total exceeds the limit and a
                // candidate exists. For example, 3 MB and 4 MB files against a 5 MB limit total 7
                // MB, so the candidate is deleted.
                if (!(size > maxSize && sourceIndex >= 0)) {
                    return false;
                }
            }

            if (sourceIndex > -1) {
                // True reports that a candidate was chosen, whatever delete itself returns.
                files[sourceIndex].delete();
                return true;
            }
        }

        return false;
    }

    public static double bytesToMb(double size) {
        // Divides by 1,048,576, so 3,145,728 bytes gives 3.0.
        return size / (1024 * 1024);
    }

    public static long mbToBytes(double size) {
        // Rounds to the nearest byte, so 1.5 gives 1,572,864.
        return Math.round(size * 1024 * 1024);
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // mkdirs also returns false when the directory already exists.
        return dir.mkdirs();
    }

    public static boolean isDirectoryPath(String path) {
        return new java.io.File(path).isDirectory();
    }

    public static boolean isFilePath(String path) {
        return new java.io.File(path).isFile();
    }

    public static boolean renameFile(String currentPath, String newPath) {
        // Blank paths give false without touching the file system.
        if (!StringUtils.isBlank(currentPath) && !StringUtils.isBlank(newPath)) {
            File file;
            file = new File(currentPath);
            boolean result = false;
            if (file.exists()) {
                result = file.renameTo(new File(newPath));
            }
            return result;
        }
        return false;
    }

    public static String fileNameLower(String filePath) {
        String name = null;
        // Blank paths give null; otherwise only the last path segment is lowercased, using the
        // default locale.
        if (StringUtils.isNotBlank(filePath)) {
            File file = new File(filePath);
            name = file.getName().toLowerCase();
        }
        return name;
    }

    public static long getCacheSize(FileStorageConfig.StorageLocation type) {
        // Unknown locations give 0.
        switch (type) {
            case DOWNLOAD_TO_PRIVATE:
                return FileUtils.getAvailableSpace();
            case DOWNLOAD_TO_EXTERNAL:
                return ExternalFileUtils.getExternalFreeSpace();
            default:
                return 0L;
        }
    }

    public static void clearCache(Context context, SizedFileConfig fileConfig) {
        switch (fileConfig.getLocation()) {
            case DOWNLOAD_TO_PRIVATE:
                FileUtils.deleteAllFiles(context);
                break;
            case DOWNLOAD_TO_EXTERNAL:
                ExternalFileUtils.clearDirectory(fileConfig.getBasePath(context));
                break;
        }
    }

    public static void writeCache(Context context, SizedFileConfig fileConfig) {
        switch (fileConfig.getLocation()) {
            case DOWNLOAD_TO_PRIVATE:
                // Private storage also receives the enabled flag, while external storage is
                // addressed by base path instead of context.
                FileUtils.deleteMatchingFiles(
                        context,
                        fileConfig.getName(),
                        fileConfig.getAlias(),
                        fileConfig.isEnabled(),
                        fileConfig.getMaxSize());
                break;
            case DOWNLOAD_TO_EXTERNAL:
                ExternalFileUtils.deleteMatchingFiles(
                        fileConfig.getBasePath(context),
                        fileConfig.getName(),
                        fileConfig.getAlias(),
                        fileConfig.getMaxSize());
                break;
        }
    }

    public static boolean containsFile(File[] files, String fileName) {
        if (files != null && StringUtils.isNotBlank(fileName)) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Names match ignoring case, and the file must still exist.
                if (file.getName().equalsIgnoreCase(fileName) && file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            // Recurses into directories and sums file lengths; a plain file returns its own
            // length.
            for (File child : file.listFiles()) {
                size += sizeOf(child);
            }
            return size;
        }
        return file.length();
    }
}
