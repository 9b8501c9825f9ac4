package app.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import app.util.StringUtils;

/**
 * Сохранение / загрузка / удаление файлов на внешний носитель
 *
 */
public abstract class ExternalFileUtils {

    /**
     * метод удаления фалов из внешней директории приложения (используя путь из конфигурации)
     */
    public static void clearDirectory(String path) {

        if(StringUtils.isBlank(path)) {
            return;
        }
        // получаем массив со всеми названими файлов
        File[] fileArray = listFiles(path);
        // цикл с переберанием массива с названиями имен
        if(fileArray != null) {
            for(File childFile : fileArray) {
                // удаляем файл
                childFile.delete();
            }
        } else {
            Log.d("fileUtilsLOG", "error delete all files in: " + path);
        }
    }

    /**
     * удаление файлов из папки которые соответствуют условиям
     * @param path     - путь к папке
     * @param filepart - только имена содержащее текст filepart
     */
    public static void deleteMatchingFiles(String path, String filename, String filepart, Long maxSize){

        if(StringUtils.isBlank(path)) {
            return;
        }
        boolean deleted;
        do {
            deleted = BitmapDownloader.evictOldestFile(listFiles(path), filename, filepart, maxSize);
        } while (deleted);
    }

    /**
     * вернет файлы папки хранения
     * @param   path        - путь к папке
     */
    public static File[] listFiles(String path) {

        if(StringUtils.isBlank(path)) {
            return null;
        }

        return new File(path).listFiles();
    }


    /**
     * Сервисный метод
     * Вернет свободное место на внешнем хранилище
     * @return байты
     */
    public static long getExternalFreeSpace() {
        // Bytes usable on primary external storage.
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /**
     * Сохранение битмэп файла во внешнее хранилище
     *
     * <pre>
     *
     * Bitmap bmp = ...
     * File f = ExternalFileUtils.saveBitmapToExternal(MainActivity.this, bmp, "fileName.jpg");</pre>
     * @param context  - context
     * @param bitmap   - исходник
     * @param fileName - имя
     * @return описатель созданного файла
     */
    public static File saveBitmapToExternal(Context context, Bitmap bitmap, String fileName) {

        String state;
        state = Environment.getExternalStorageState();
        if(!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File                pictureFile;
        File                pictureDirectory    = context.getExternalFilesDir(null);
        pictureFile                             = new File(pictureDirectory, fileName);

        try (FileOutputStream file = new FileOutputStream(pictureFile)) {
            // PNG is lossless, so the quality value 85 has no effect; the image is PNG whatever
            // extension fileName carries.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, file);
            file.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // The file was not written, so there is nothing to hand back.
            return null;
        }

        return pictureFile;
    }
}
