/*
 * Reads and writes whole text files. The two readers decode UTF-8 and return null when the path is
 * not an existing regular file; the writer replaces the file's contents.
 */
package app.storage2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static String readTextFile(File sourceFile) throws IOException {
        StringBuilder lines = new StringBuilder();
        // isFile() already implies existence, so a directory or a missing path falls through to
        // null, while an empty file yields "".
        if (sourceFile.isFile() && sourceFile.exists()) {
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(sourceFile), StandardCharsets.UTF_8);
                 BufferedReader br = new BufferedReader(reader)) {
                String temp;
                boolean first = true;
                // readLine strips each line ending and the lines are rejoined with CRLF, with no
                // ending after the last one, so "a\nb\n" becomes "a\r\nb".
                while ((temp = br.readLine()) != null) {
                    if (!first) {
                        lines.append("\r\n");
                    }
                    first = false;
                    lines.append(temp);
                }
            }
            return lines.toString();
        }
        return null;
    }


    public static String readFirstLine(File file) throws IOException {
        if (file.isFile() && file.exists()) {
            try (FileInputStream fis = new FileInputStream(file);
                 InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                 BufferedReader reader = new BufferedReader(isr)) {

                // Also null for an empty file, so null does not by itself mean the path was
                // absent.
                return reader.readLine();
            }
        }
        return null;
    }


    public static void writeTextFile(File file, String value) throws IOException {
        // FileWriter creates the file or truncates an existing one before the write.
        try (Writer writer = new FileWriter(file)) {
            writer.write(value);
            writer.flush();
        }
    }

}
