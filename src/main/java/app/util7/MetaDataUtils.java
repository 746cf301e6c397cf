/*
 * Reads a value from an installed package's manifest meta-data through PackageManager and converts
 * it to an int or String, returning -1 or null when anything fails. It also checks signature bytes
 * against MD5 hex strings taken from a map. The typed getters resolve the package through
 * PackageChecker and then delegate to getMetaDataValue; matchesSignature hashes the bytes with
 * md5Hex.
 */
package app.util7;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.params.AltSignatureMapReader;
import app.params.SignatureMapReader;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class MetaDataUtils {
	
    /* 计算字节数组的 MD5，并转换为16进制字符串 */
    public static String md5Hex(byte[] b) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(b);
            // Signum 1 reads the digest as a positive number, so the hex string never starts with
            // a minus sign.
            BigInteger bi = new BigInteger(1, md5.digest());
            return bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
	
	
    /**
     * 读取metaData中的键值,int类型
     * @param context
     * @param key
     * @return 整数：代表实际flag值。
	 *         -1：找不到对应的metadata值、类型不能转换或读取出错
     */
    public static int getIntMetaData(Context context, String key, String pgName) {
        try {
            // A null or empty key, or an unresolved package name, makes getMetaDataValue return
            // null, which maps to -1 here.
            Object mdv = getMetaDataValue(context,key,PackageChecker.findPackageByType(context,pgName));
            if(mdv == null) return -1;
			if (mdv instanceof Number) {
                return ((Number) mdv).intValue();
            } else {
				// A String "42" gives 42; a Float 3.7 goes through intValue and gives 3; a Boolean
				// gives "true", which throws and yields -1.
				return Integer.valueOf(mdv.toString()); //可能抛出异常
            }
        }catch (Throwable ignore){
            return -1;
        }
    }

    /**
     * 读取metaData中的键值,String类型
     * @param context
     * @param key
     * @return 字符串：代表实际字符串值
	 *		   null : key找不到对应的metadata值或读取出错
     */
    public static String getStringMetaData(Context context, String key, String pgName) {
        try {
            Object mdv = getMetaDataValue(context,key,PackageChecker.findPackageByType(context,pgName));
            if(mdv == null) return null;
            
			// An Integer 5 gives "5", and any other type gives its toString.
			if (mdv instanceof String) {
                return (String) mdv;
            }else if(mdv instanceof Number){
                return mdv.toString();
            } else {
                return mdv.toString();
            }
        }catch (Throwable ignore){
            return null;
        }
    }

   public static Object getMetaDataValue(Context context, String key, String pgName) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(pgName)){
            return null;
        }
		
		Object mdv=null;
        try {
            // GET_META_DATA is needed because without it metaData is left null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pgName, PackageManager.GET_META_DATA);
            if(appInfo!=null && appInfo.metaData!=null){
				mdv=appInfo.metaData.get(key);
			}
        }catch (PackageManager.NameNotFoundException ignore){
            return null;
        }

        if(mdv == null){
            return null;
        }

        return mdv;
    }
	

    // 依次用两种读取方式取出签名摘要，与签名字节的 MD5 比对
    public static boolean matchesSignature(Map manifestMeta, byte[] sigBytes) {
        if (manifestMeta == null || manifestMeta.isEmpty() || sigBytes == null){
            return false;
        }
		
		
		boolean matches = false;
		
		// A reader whose hash is empty or does not match falls through to the next reader.
		String hash1 = new SignatureMapReader(manifestMeta, 0).getSignatureMd5();
		if(!TextUtils.isEmpty(hash1)){
			matches = hash1.equals(md5Hex(sigBytes));
			if(matches){
				return true;
			}
		}
		
		String hash2 = new AltSignatureMapReader(manifestMeta, 0).getSignatureMd5();
		if(!TextUtils.isEmpty(hash2)){
			matches = hash2.equals(md5Hex(sigBytes));
			if(matches){
				return true;
			}
		}

		// This line is reached only when neither hash matched, so it returns false.
		return matches;
    }

}
