package com.dravera.belsario;

import java.io.Serializable;

import app.game.XmlSerializable;
import app.files.FileStorageConfig;
import app.util.BooleanUtils;

/**
 * Load request for one XML target. Storage location handling comes from FileStorageConfig; this
 * class adds the status flags, the source and an optional error.
 */
public class LoadTask extends FileStorageConfig implements Serializable {
    /**
     * Target object of the task.
     */
    protected XmlSerializable target;

    /**
     * Was the task completed without any warnings or errors?
     */
    protected boolean loadOk;

    /**
     * Source of the data to be loaded
     */
    protected String source;

    /**
     * Can a task be retried if it fails?
     */
    protected boolean retryable;

    /**
     * Задача активирована?
     */
    protected boolean needLoad;

    /**
     * Возможно ли кэшировать результат(или он собирается в живом режиме...)?
     * <p>
     * Can the result be cached (or is it one gathered in live mode...)?
     */
    protected boolean cached;

    /**
     * Задание (ЗАПРОС) был обработан(превратился из .xml в объекты Java(игровые регионы))?
     * <p>
     * Task was processed (turning from .xml to Java objects)?
     */
    protected boolean processed;

    /**
     * Если появится исключение - его можно сюда поместить.
     */
    protected Exception error;

    /**
     * Construct a load task, does not yet reading anything
     *
     * @param alias alias of loadTask
     * @param needLoad Задача активирована
     * @param retryable Задача может быть повторена, если не удастся
     * @param cached Результат можно кэшировать
     */
    public LoadTask(String alias, Boolean needLoad, Boolean retryable,
                    Boolean cached) {
        // Target is null here, and the location falls to the DOWNLOAD_TO_PRIVATE default through
        // the five-argument constructor.
        this(alias, null, needLoad, retryable, cached);
    }

    //region GETTERS AND SETTERS
    public Exception getError() {
        return error;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isNeedLoad() {
        return needLoad;
    }

    public boolean isProcessed() {
        return processed;
    }

    public boolean isLoadOk() {
        return loadOk;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setLoadOk(boolean loadOk) {
        this.loadOk = loadOk;
    }

    public void setProcessed(boolean processedOk) {
        this.processed = processedOk;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }
    //endregion

    /**
     * Construct a load task, does not yet reading anything
     *
     * @param alias alias of loadTask
     * @param needLoad Задача активирована
     * @param retryable Задача может быть повторена, если не удастся
     * @param cached Результат можно кэшировать
     * @param location Файл нужно скачать и сохранить локально?
     */
    public LoadTask(String alias, Boolean needLoad, Boolean retryable,
                    Boolean cached, StorageLocation location) {
        // Same as the full constructor with a null target, for callers that fill the target later.
        this(alias, null, needLoad, retryable, cached, location);
    }

    /**
     * Construct a load task, does not yet reading anything
     *
     * @param alias alias of loadTask
     * @param target Целевой объект
     * @param needLoad Задача активирована
     * @param retryable Задача может быть повторена, если не удастся
     * @param cached Response cache
     */
    public LoadTask(String alias, XmlSerializable target,
                    Boolean needLoad, Boolean retryable, Boolean cached) {
        // Without an explicit location the task uses DOWNLOAD_TO_PRIVATE.
        this(alias, target, needLoad, retryable, cached,
                StorageLocation.DOWNLOAD_TO_PRIVATE);
    }

    /**
     * Construct a load task, does not yet reading anything
     *
     * @param alias alias of loadTask
     * @param target Целевой объект
     * @param needLoad Задача активирована
     * @param retryable Задача может быть повторена, если не удастся
     * @param cached Результат можно кэшировать
     * @param location Файл нужно скачать и сохранить локально?
     */
    public LoadTask(String alias, XmlSerializable target,
                    Boolean needLoad, Boolean retryable, Boolean cached,
                    StorageLocation location) {

        // The location goes to FileStorageConfig first, so the alias and the flags are set on an
        // initialised base.
        super(location);

        setAlias(alias);
        this.target = target;
        // A new task always starts not loaded, not processed, without a source and without an
        // error.
        loadOk = false;
        source = null;

        // Flags arrive as Boolean objects and go through booleanOrFalse rather than plain
        // unboxing, which would throw on a null argument.
        this.retryable = BooleanUtils.booleanOrFalse(retryable);
        this.needLoad = BooleanUtils.booleanOrFalse(needLoad);
        this.cached = BooleanUtils.booleanOrFalse(cached);
        processed = false;

    }

    /**
     * Представление в виде строки.
     *
     * @return info
     */
    @Override
    public String toString() {
        // Only loadOk is added to the base description; the other flags do not appear in the text.
        String info = super.toString() + " ";

        info += "loadOk:  " + loadOk + ", ";

        return info;
    }
}
