/*
 * Static helpers for path handling, existence checks, reading and writing whole text files in
 * UTF-8, and parsing the kernel version from /proc/version. Writers call ensureParentDir, which
 * relies on getParentDir, before creating the target file. Readers join lines with "\r\n", so the
 * file's own line endings are not kept. I/O failures are logged and turned into an empty string,
 * null or false, not thrown.
 */
package app.util;

import android.text.TextUtils;

import app.log.McsLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class FileUtils {
    public static final String CHARSET_NAME = "UTF-8";
    public static final int BUFFER_SIZE = 1024;
    public static final String TAG = "g";

    /**
     * Returns null or empty input unchanged, and "" when the path has no separator; for example
     * "a/b/c.txt" gives "a/b", and "/x" gives "" because the separator is at index 0.
     */
    public static String getParentDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int pos = path.lastIndexOf(File.separator);
        return pos == -1 ? "" : path.substring(0, pos);
    }

    /**
     * Reads the kernel version token that follows "version " in /proc/version.
     */
    public static String getKernelVersion() {
        String kernelVersion = "";
        InputStream InputStream;
        try {
            InputStream = new FileInputStream("/proc/version");
        } catch (FileNotFoundException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.d("getKernelVersion exception :" + e.toString());
            }
            // A missing /proc/version gives the empty string, the same result as an unreadable or
            // unparsable one.
            return kernelVersion;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(InputStream), 8 * 1024);
        String schema = "";
        try {
            String lineTxt = null;
            while ((lineTxt = br.readLine()) != null) {
                schema = schema + lineTxt;
            }
        } catch (IOException ex) {
            if (McsLog.isLogEnabled()) {
                McsLog.d("getKernelVersion exception :" + ex.toString());
            }
        } finally {
            try {
                br.close();
                InputStream.close();
            } catch (IOException e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d("getKernelVersion exception :" + e.toString());
                }
            }
        }
        if (schema != "") {
            try {
                // Skips the 8 characters of "version " and then keeps the text up to the next
                // space; for example "Linux version 4.14.0 (build)" gives "4.14.0". With no space
                // after the token, indexOf returns -1, substring throws, and kernelVersion stays
                // empty.
                schema = schema.substring(schema.indexOf("version ") + 8);
                kernelVersion = schema.substring(0, schema.indexOf(" "));
            } catch (IndexOutOfBoundsException e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d("getKernelVersion exception :" + e.toString());
                }
            }

        }
        return kernelVersion;
    }

    public static boolean isFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public static boolean isDirectory(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        return file.exists() && file.isDirectory();
    }

    /**
     * Returns false when the path has no parent part, such as a bare "a.txt" or "/x"; otherwise
     * returns true if the directory already exists or mkdirs created it.
     */
    public static boolean ensureParentDir(String filePath) {
        String parentPath = getParentDir(filePath);
        if (TextUtils.isEmpty(parentPath)) return false;
        File file = new File(parentPath);
        return file.exists() || file.mkdirs();
    }

    public static String readStream(InputStream ins) {
        StringBuilder sb = new StringBuilder();
        try (InputStreamReader inr = new InputStreamReader(ins, CHARSET_NAME);
             BufferedReader bfr = new BufferedReader(inr);) {
            String s;
            while ((s = bfr.readLine()) != null) {
                // The separator goes before every line except the first, so the result has no
                // trailing line break; an empty first line leaves the builder empty, so the next
                // line also gets no separator.
                if (!sb.toString().equals("")) {
                    sb.append("\r\n");
                }
                sb.append(s);
            }
        } catch (IOException e) {
            McsLog.e(TAG, "readFile" + e);
        }
        return sb.toString();
    }

    public static String readFile(String filePath) {
        return readFileWithCharset(filePath, CHARSET_NAME);
    }

    public static String readFileWithCharset(String filePath, String charsetName) {
        File file = new File(filePath);
        StringBuilder fileContent = new StringBuilder();
        // A missing path or a directory gives null, while an IOException during reading returns
        // the lines read before it.
        if (!file.isFile()) {
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charsetName);
             BufferedReader bufferedReader = new BufferedReader(reader);) {
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                if (!fileContent.toString().equals("")) {
                    fileContent.append("\r\n");
                }
                fileContent.append(line);
            }
        } catch (IOException e) {
            McsLog.e(TAG, "readFile" + e);
        }
        return fileContent.toString();
    }

    public static boolean writeFile(String filePath, String inputStr) {
        return writeFileAppend(filePath, inputStr, false);
    }

    public static boolean writeFileAppend(String filePath, String inputStr, boolean isAppend) {
        try {
            // If the parent directory still does not exist, createNewFile throws IOException,
            // which the catch below turns into false.
            ensureParentDir(filePath);
            File file = new File(filePath);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.d("createNewFile fail!");
                    }
                    return false;
                }
            }
            // With isAppend false the file is truncated before writing; with true, inputStr is
            // added at its end.
            try (FileOutputStream fout = new FileOutputStream(filePath, isAppend);
                 OutputStreamWriter writer = new OutputStreamWriter(fout, CHARSET_NAME);
                 BufferedWriter bufferedWriter = new BufferedWriter(writer)) {
                bufferedWriter.write(inputStr);
                bufferedWriter.flush();
            }
            return true;
        } catch (IOException e) {
            McsLog.e(TAG, "writeFile" + e);
        }
        return false;
    }

}
