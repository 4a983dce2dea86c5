/*
 * Reads a whole file as UTF-8 text into a single string.
 */
package com.cyridor.app.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    public static String readFile( String path ) throws IOException
    {
        StringBuffer fileData = new StringBuffer();
        FileInputStream fis = new FileInputStream(path);

        BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

        String line;
        // readLine strips line terminators and nothing is re-added, so the lines are concatenated
        // with no separator: "a\nb" becomes "ab".
        while((line=reader.readLine())!=null)
        {
            fileData.append(line);
        }
        reader.close();
        return fileData.toString();
    }
}
