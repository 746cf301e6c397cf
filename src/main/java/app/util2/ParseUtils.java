/*
 * Static helpers for text and numbers: parsing numbers with fallback defaults, formatting a byte
 * as two hex digits, reading TextView text, map lookup with a default, and rendering a map as
 * text. The radix parsers start from the default and skip parsing for null or empty input via
 * TextUtils.isEmpty. On NumberFormatException they log through Logger2 and keep the default.
 */
package app.util2;

import android.text.TextUtils;
import android.widget.TextView;


import java.util.Map;

import app.log3.Logger2;

/**
 * 通用工具类
 */
public class ParseUtils {
    public static final int DECIMAL_RADIX = 10;
    public static final int UNSIGNED_BYTE_MASK = 0xFF;
    
    /**
     * 转16进制String
     * 
     * @param d   byte 待转换的值
     * @param flag boolean true:为大写；false:为小写
     */
    public static String byteToHex(byte d, boolean flag) {
        StringBuilder bt = new StringBuilder();
        // Casting to char sign-extends, so byte -1 becomes 0xFFFF, and masking with 0xFF keeps the
        // low 8 bits, so -1 becomes "ff".
        String s = Integer.toHexString(UNSIGNED_BYTE_MASK & (char) d);
        
        // Values below 16 give one hex digit and get a leading "0", so 10 becomes "0a".
        if (s.length() < 2) {
            bt.append(0);
        }

        bt.append((!flag) ? (s.toLowerCase()) : (s.toUpperCase()));
        return bt.toString();
    }

    /**
     * 将指定位置视图中的文本
     * parse成int类型。
     * 如果失败返回默认值
     * 
     * @param view    位置视图
     * @param defValue 默认值
     */
    public static int parseIntFromView(TextView view, int defValue) {
        // The view must be non-null. Text such as "12a" returns defValue silently, because any
        // Exception is caught without logging.
        String s = view.getText().toString();
        
        if (!TextUtils.isEmpty(s)) {
            try {
                return Integer.parseInt(s);
            } catch (Exception exp) {
            }
        }
        
        return defValue;
    }

    /**
     * 从map中获取值,若无则返回默认值
     */
    public static <K, V> V getMapValueOrDefault(Map<K, V> map, Object key, V defVal) {
        V val;
        val = defVal;
        
        // A null map, a null key, and a key mapped to null all yield defVal, so callers cannot
        // tell these cases apart.
        if (map != null && key != null) {
            V rval = map.get(key);
            
            if (rval != null) {
                val = rval;
            }
        }

        return val;
    }

    /**
     * 得到view中的string。
     * 若失败,则返回默认字符
     * 
     * @param view    target view
     * @param defValue default value
     */
    public static String getViewTextOrDefault(TextView view, String defValue) {
        String s = view.getText().toString();
        
        // Empty text returns defValue; the view itself must be non-null.
        if (!TextUtils.isEmpty(s)) {
            return s;
        }
        
        return defValue;
    }
    
    /**
     * 将map集合转化为String
     * 分隔符默认为 ;
     */
    public static <K, V> String mapToString(Map<K, V> map) {
        return mapToStringWithSeparator(map, ";");
    }

    /**
     * 将map集合转化为 App可读的StringType
     * 如果map为null返回null，无值则返回empty 
     */
    public static <K, V> String mapToStringWithSeparator(Map<K, V> map, String sp) {
        // Returns the literal strings "null" and "empty", never a null reference.
        if (map == null) {
            return "null";
        } else if (map.isEmpty()) {
            return "empty";
        }
        // For {a=1, b=2} with ";" this builds "Map[2]{a:1;b:2;}": the separator follows every
        // entry, including the last, and order follows the map's iteration.
        StringBuilder bd = new StringBuilder("Map[").append(map.size()).append("]{");
        
        for (Map.Entry<K, V> rval : map.entrySet()) {
            bd.append(rval.getKey()).append(":").append(rval.getValue()).append(sp);
        }
        
        return bd.append("}").toString();
    }

    /**
     * parse a byte from a String
     */
    public static byte parseByteDefault(String strByte) {
        return parseByteOrDefault(strByte, (byte) 0x00, DECIMAL_RADIX);
    }

    /**
     * parse a byte from a String
     * parse失败，则返回默认值
     */
    public static byte parseByteOrDefault(String str, byte defVal, int radix) {
        byte res;
        res = defVal;
        
        if (!TextUtils.isEmpty(str)) {
            try {
                // Byte range is -128 to 127, so "200" throws NumberFormatException and defVal is
                // returned. With radix 16, "7f" parses to 127.
                res = Byte.parseByte(str, radix);
            } catch (NumberFormatException e) {
                Logger2.errorMessage("parseByte: e =" + e);
            }
        }
        
        return res;
    }

    /**
     * 转十进制 parse失败，返回0
     */
    public static int parseIntDefault(String str) {
        return parseIntWithRadix(str, 0, DECIMAL_RADIX);
    }

    /**
     * 转十进制 parse失败，返回默认值
     */
    public static int parseIntOrDefault(String str, int defVal) {
        return parseIntWithRadix(str, defVal, DECIMAL_RADIX);
    }

    /**
     * parse Int。失败则得到默认值
     * 
     * @param str   string需要进行parse
     * @param defVal default value
     */
    public static int parseIntWithRadix(String str, int defVal, int radix) {
        int res;
        res = defVal;
        
        if (!TextUtils.isEmpty(str)) {
            try {
                // Out-of-range text such as "2147483648" throws NumberFormatException and keeps
                // defVal.
                res = Integer.parseInt(str, radix);
            } catch (NumberFormatException e) {
                Logger2.errorMessage("parseInt: e =" + e);
            }
        }
        
        return res;
    }
    
     
     /**
       *转十进制 parse失败，返回0
       */
    public static long parseLongDefault(String str) {
        return parseLongWithRadix(str, 0L, DECIMAL_RADIX);
    }

     /**
     * 转十进制 parse失败，返回默认值
     */
     public static long parseLongOrDefault(String str, long defVal) {
        return parseLongWithRadix(str, defVal, DECIMAL_RADIX);
    }
    /**
     * parse long
     */
    public static long parseLongWithRadix(String str, long defVal, int radix) {
        long res; 
        res = defVal;
        
        if (!TextUtils.isEmpty(str)) {
            try {
                // Long version of parseIntWithRadix: text outside the long range also falls back
                // to defVal.
                res = Long.parseLong(str, radix);
            } catch (NumberFormatException e) {
                Logger2.errorMessage("parseLong: e = " + e);
            }
        }
        
        return res;
    }

}
