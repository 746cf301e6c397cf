/*
 * Two byte constants, with values 1 and 2. The class holds no logic.
 */
package ad.upload;

public class UploadMode {
    public static final byte modeOne = 1;
    public static final byte modeTwo = 2;
}
