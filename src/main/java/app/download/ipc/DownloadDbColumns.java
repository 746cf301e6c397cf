/*
 * Database column name constants for the id, key and content columns.
 */
package app.download.ipc;

/**
 * 数据库列名
 */
public class DownloadDbColumns {

    public static final String ID = "_id";

    public static final String KEY = "key";

    public static final String CONTENT = "content";
}
