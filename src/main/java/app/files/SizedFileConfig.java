package app.files;

/**
 * Конфигурация загрузки файла и сохранения его на устройстве
 *
 */

public class SizedFileConfig extends FileStorageConfig {
    /** Название файла */
    private String name;

    /** Максимальный размер файла в байтах */
    private Long   maxSize;

    public SizedFileConfig(
            StorageLocation storageLocation)
    {
        super(storageLocation);
        this.name           = null;
        // Null alias makes getAlias fall back to a name derived from the file name.
        this.setAlias(null);
        this.maxSize          = null;
    }

    /**
     * Конструктор с ограничением размера файла
     * @param maxSize - размер в мега байтах
     */
    public SizedFileConfig(
            String name,
            String alias,
            Long   maxSize,
            StorageLocation storageLocation)
    {
        super(storageLocation);
        this.name           = name;
        this.setAlias(alias);
        if(maxSize != null) {
            // The argument is in megabytes and is stored in bytes: 5 becomes 5242880.
            this.maxSize    = maxSize * 1024 * 1024;
        } else {
            this.maxSize    = null;
        }
    }

    public Long getMaxSize() {
        return maxSize;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        String s = "";
        s += super.toString() + " ";
        return s;
    }
}
