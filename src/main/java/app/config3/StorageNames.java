/*
 * Names of the root directory and the .ini files that hold IP records, DNS data, the device id and
 * the unit.
 */
package app.config3;

public class StorageNames {

    public static final String ROOT_DIR_NAME = "welsaria";

    public static final String IP_RECORDS_FILE = "ip_records.ini";
    public static final String DNS_FILE = "dns.ini";
    public static final String DEVICE_ID_FILE = "device_id.ini";
    public static final String UNIT_FILE = "unit.ini";

}
