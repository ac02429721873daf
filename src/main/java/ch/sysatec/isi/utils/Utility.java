/*
 * Holds two static helpers: printing debug text to the console, and opening a text file either
 * from a folder or, when the folder is null, from the classpath.
 */
package ch.sysatec.isi.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Small helpers shared by the connectors.
 */
public class Utility {

    /**
     * Prints a debug message on the console.
     * @param msg the message
     */
    public static void pDebug(String msg) {
        System.out.println(msg);
    }

    /**
     * Opens a text file for reading.
     * @param path the folder of the file, or null to read it from the classpath resources
     * @param fileName the name of the file
     * @return a reader on the file
     * @throws FileNotFoundException when the file is absent
     */
    public static BufferedReader fileParser(String path, String fileName) throws FileNotFoundException {
        if (path != null) {
            // The file name is resolved against path, and the caller owns the returned reader and
            // must close it.
            return new BufferedReader(new FileReader(new File(path, fileName)));
        }
        InputStream in = Utility.class.getClassLoader().getResourceAsStream(fileName);
        // getResourceAsStream gives null for a missing resource, and throwing here makes both
        // branches fail the same way.
        if (in == null) {
            throw new FileNotFoundException(fileName);
        }
        // InputStreamReader, like FileReader, decodes with the platform default charset.
        return new BufferedReader(new InputStreamReader(in));
    }
}
