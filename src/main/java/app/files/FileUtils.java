package app.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.util.StringUtils;
import app.game.XmlSerializable;

/**
 * Сохранение / загрузка / удаление файлов из внутреннего хранилища приложения
 */

public abstract class FileUtils {

    /**
     * метод удаления фалов из приватной дирретории приложения
     */
    public static void deleteAllFiles(Context context) {
        // получаем массив со всеми названими файлов
        String[] fileArray = context.fileList();
        // цикл с переберанием массива с названиями имен
        for(String fileName : fileArray) {
            // Each name from fileList is logged before it is deleted.
            Log.d("DELETE FILE", fileName);
            // удаляем файл
            deleteFile(context, fileName);

        }

    }

    /**
     * Удаление файла по имени
     * @param context - context
     * @param filename - имя файла
     */
    public static void deleteFile(Context context, String filename) {
        context.deleteFile(filename);
    }


    /**
     * удаление файлов приватной директории приложения которые соответствуют условиям
     * @param context - context
     * @param filepart - только имена содержащее текст filepart
     * @param isCache - если true то удаление ведется в кэше приватной папки
     */
    public static void deleteMatchingFiles(Context context, String filename, String filepart, boolean isCache, Long maxSize){

        if(StringUtils.isBlank(filename)) {
            return;
        }
        boolean deleted;
        // Deletes one match per pass and relists, repeating until a pass deletes nothing.
        do {
            deleted = BitmapDownloader.evictOldestFile(FileUtils.listAppFiles(context, isCache), filename, filepart, maxSize);
        } while (deleted);
    }


    /**
     * Вернет полученный описатель папки хранения. Либо приватной, либо кэш'а
     * @param isCache если true - вернется описатель кэш'а
     */
    public static File[] listAppFiles(Context context, boolean isCache) {
        // listFiles may return null, and callers must accept that.
        return isCache ? context.getCacheDir().listFiles() : context.getFilesDir().listFiles();
    }


    /**
     * Вернет свободное место во внутреннем хранилище.
     */
    public static long getAvailableSpace() {
        // внутреннее хранилище
        return Environment.getDataDirectory().getUsableSpace();
    }



    /**
     * Проверяет наличие файла в папке приватной директории
     * @param isCache если true то поиск будет вестись в кэш'е приватной папки
     */
    public static boolean fileExists(Context context, boolean isCache, String fileName) {
        File[] files = listAppFiles(context, isCache);
        // Searches only the top level of the chosen directory.
        return BitmapDownloader.containsFile(files, fileName);
    }

    /**
     * Загружаем данные из xml файла в список
     * @param context - context
     * @param fileName - имя файла
     * @param xmlSerializable - класс с методом загрузки из xml
     */
    public static void loadFromXml(Context context, String fileName, XmlSerializable xmlSerializable) throws Exception {
        Log.i("loadDataFromXml...", fileName);

        if(StringUtils.isBlank(fileName)) {
            throw new Exception("Не указанно имя файла fileExists");
        }

        if(xmlSerializable == null) {
            throw new Exception("Не указан список list");
        }

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder;
        FileInputStream data = null;

        try {
            data = context.openFileInput(fileName);
            dBuilder                = dbFactory.newDocumentBuilder();
            Document doc            = dBuilder.parse(data);

            // загрузить из файла
            xmlSerializable.readFromXml(doc.getDocumentElement());
            Log.i("loadDataFromXml ", "ОК");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    /**
     * Сохранение данных в xml файл
     * @param context         - context
     * @param fileName         - имя файла
     * @param xmlSerializable  - класс с методом сохранения в xml
     * @param rootElementName - имя корневого элемента файла
     */
    public static void saveToXml(Context context, String fileName, XmlSerializable xmlSerializable, String rootElementName) throws Exception  {
        Log.i("saveDataToXml... ", fileName);

        if(StringUtils.isBlank(fileName)) {
            throw new Exception("Не указанно имя файла fileExists");
        }

        if(xmlSerializable == null) {
            throw new Exception("Не указан список list");
        }

        if(StringUtils.isBlank(rootElementName)) {
            throw new Exception("Не указан rootElementName");
        }

        DocumentBuilderFactory dbFactory = null;
        DocumentBuilder dBuilder = null;
        FileOutputStream data = null;
        Transformer transformer = null;

        try {
            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            Document doc            = dBuilder.newDocument();
            Element rootElement     = doc.createElement(rootElementName);

            doc.appendChild(rootElement);
            xmlSerializable.writeToXml(rootElement, doc);

            // Сохранение в файл
            data = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            TransformerFactory transformerFactory   = TransformerFactory.newInstance();
            transformer                             = transformerFactory.newTransformer();
            DOMSource source                        = new DOMSource(doc.getDocumentElement());
            StreamResult result                     = new StreamResult(data);

            transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indent amount is a processor-specific property; a transformer that does not know it
            // may ignore it or reject it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            transformer.transform(source, result);
            // Сохранение в файл
            Log.i("saveDataToXml ", "ОК");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new Exception(e);
        } catch (TransformerException e) {
            e.printStackTrace();
            throw new Exception(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            if (data != null) {
                data.close();
            }
        }

    }

}
