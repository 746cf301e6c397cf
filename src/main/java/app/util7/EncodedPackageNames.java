/*
 * Keeps package-name strings only in Base64 form and decodes one fixed constant per getter call,
 * without caching. PackageChecker uses the decoded names for its lookups.
 */
package app.util7;

import android.util.Base64;

public class EncodedPackageNames {
	
    public static final String ENCODED_A = "b3Bwbw==";
    public static final String ENCODED_B = "Y29tLm9uZXBsdXMubWFya2V0";
    public static final String ENCODED_C = "Y29tLm9wcG8ubWFya2V0";
    public static final String ENCODED_D = "Y29tLmhleXRhcC5tYXJrZXQ=";
    public static final String ENCODED_E = "Y29tLm5lYXJtZS5nYW1lY2VudGVy";
    public static final String ENCODED_F = "Y29tLmhleXRhcC50aGVtZXN0b3Jl";
    public static final String ENCODED_G = "Y29tLm5lYXJtZS50aGVtZXN0b3Jl";
    public static final String ENCODED_H = "b3Bwby5wZXJtaXNzaW9uLk9QUE9fQ09NUE9ORU5UX1NBRkU=";



    /**
     * Decoding with Base64.DEFAULT on malformed input makes Base64.decode throw
     * IllegalArgumentException. The bytes become text with the platform default charset.
     */
    public static String decodeBase64(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT));
    }

    public static String encodeBase64(String decoded) {
        // Base64.DEFAULT ends the encoded text with a line break, so the result is not
        // string-equal to unwrapped Base64, though decodeBase64 still accepts it.
        return new String(Base64.encode(decoded.getBytes(), Base64.DEFAULT));
    }

    // 公开方法，按需返回解码后的值
    public static String getEncodedPackageB() {
        return decodeBase64(ENCODED_B);
    }

    public static String getMkFallbackPackage() {
        return decodeBase64(ENCODED_C);
    }

    public static String getMkPackage() {
        return decodeBase64(ENCODED_D);
    }
	
    public static String getEncodedPackageE() {
        // Returns the decoded value of ENCODED_A.
        return decodeBase64(ENCODED_A);
    }
	
    public static String getGcPackage() {
        return decodeBase64(ENCODED_E);
    }

    public static String getEncodedPackageG() {
        return decodeBase64(ENCODED_G);
    }
	
    public static String getEncodedPackageF() {
        return decodeBase64(ENCODED_F);
    }

}
