package app.files;

import android.content.Context;

import java.io.File;

import app.util.StringUtils;

/**
 * Конфигурация загрузки файла и сохранения его на устройстве
 *
 */

public abstract class FileStorageConfig implements Describable {

    /** Имя папки в хранилище по умочанию */
    public static String    defaultFolder   = "files";
    /** Имя временного файла в хранилище */
    public static String    tempFileName    = "temp.tmp";

    public enum StorageLocation {
        /** Скачиваем в приватную часть на устройстве */
        DOWNLOAD_TO_PRIVATE,
        /** Скачиваем во внешнее хранилище */
        DOWNLOAD_TO_EXTERNAL
    }

    /** Имя папки с файлами */
    private String folder;
    /** Расположение в хранилище */
    private String basePath;
    /** Псевдоним для имени файла */
    private String alias;
    /** Путь к папке (не включая имя) размещения файла в хранилище */
    private String directory;
    /** Имя скачиваемого и (сохраняемого) файла в хранилище */
    private String fileName;
    /** Расширение файла */
    private String suffix;

    /** Открылся ли канал загрузки файла */
    private boolean   enabled;

    /** Расположение хранилища (в приватном разделе или на внешнем хранилище устройства) */
    private StorageLocation location;

    /**
     * basePath and folder start as defaultFolder; changing defaultFolder later does not affect
     * instances already built.
     */
    public FileStorageConfig(StorageLocation storageLocation) {
        this.location       = storageLocation;
        this.folder         = defaultFolder;
        this.basePath       = folder;
        this.enabled        = false;
        this.suffix         = "";

    }

    /**
     * An explicitly set alias takes precedence; otherwise it is derived from fileName, or "" when
     * fileName is blank.
     */
    public String getAlias() {
        if(alias == null) {
            return StringUtils.isBlank(fileName) ? "" : BitmapDownloader.fileNameLower(fileName);
        } else {
            return alias;
        }
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSuffix() {
        return suffix;
    }
    /**
     * Путь формируемый из пути к папке и псевдонима файла
     * @param context - context
     * @return путь к папке + alias
     */
    public String getFullPath(Context context) {
        // getBasePath ends with a separator, so the alias is appended straight to it.
        return getBasePath(context) + getAlias();
    }

    /**
     * Путь к временному файлу согласно конфигурации
     * @param context - context
     */
    public String getTempPath(Context context) {
        return getBasePath(context) + tempFileName;
    }

    /**
     * Формирует путь к папке размещения по конфигурации
     * @param context - context
     */
    public String getBasePath(Context context) {
        String res;
        switch (location) {
            case DOWNLOAD_TO_PRIVATE:
                res = context.getFilesDir().getAbsolutePath() + File.separator;
                break;
            case DOWNLOAD_TO_EXTERNAL:

                // getExternalFilesDir already is the app's own folder on external storage. It is
                // null when external storage is unavailable, which gives an empty path, one that
                // callers find no directory or file at.
                File filesDir  = context.getExternalFilesDir(null);

                res = filesDir == null ? "" : filesDir.getAbsolutePath() + File.separator;


                break;
            default:
                // Reached only when location is null and the switch does not throw.
                res = "12121sfe32323sd";
        }

        return res;
    }


    public StorageLocation getLocation() {
        return this.location;
    };

    public boolean isEnabled() {
        return enabled;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setLocation(StorageLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // Prints alias as stored, so "null" may appear even when getAlias would derive a name.
        String s = "";
        s += location + " ";
        s += alias + " ";
         s += " -> ";
        return s;
    }
}
