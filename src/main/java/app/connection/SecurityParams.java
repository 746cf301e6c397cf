/*
 * Builds the credential set for a connection. A builder collects an AES key, a public key, and the
 * plain device id, API key, API secret and metadata. build encrypts them into byte arrays that a
 * SecurityParams then holds in final fields. The AES key itself is wrapped with the public key
 * into symmetricKey, while the other four inputs are encrypted with the AES key. The unit id and
 * the keep-alive time pass through unencrypted, and the has* checks tell whether each array is
 * present and non-empty.
 */
package app.connection;

import android.text.TextUtils;

import com.heytap.onepush.connect.tools.CryptoUtils;
import app.config6.HeartbeatConfig;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.SecretKey;

public class SecurityParams {
    /**
     * Fields are final, but the arrays are shared with the builder rather than copied, so changing
     * a builder array after build also changes this object.
     */
    public final SecretKey aesKey;

    public final PublicKey publicKey;

    public final byte[] encryptedDeviceId;

    public final byte[] symmetricKey;

    public final byte[] encryptedApiKey;

    public final byte[] encryptedApiSecret;

    public final byte[] encryptedMetaData;

    public final byte[] unitId;

    /**
     * In seconds; unless set otherwise, it is the builder's heartbeat-derived default.
     */
    public final int keepAliveTime;

    /**
     * Copies every builder field by reference; the plain deviceId, apiKey, apiSecret and metaData
     * stay in the builder and are not carried over.
     */
    public SecurityParams(Builder builder) {
        aesKey = builder.aesKey;
        publicKey = builder.publicKey;
        encryptedDeviceId = builder.encryptedDeviceId;
        symmetricKey = builder.symmetricKey;
        encryptedApiKey = builder.encryptedApiKey;
        encryptedApiSecret = builder.encryptedApiSecret;
        encryptedMetaData = builder.encryptedMetaData;
        unitId = builder.unitId;
        keepAliveTime = builder.keepAliveTime;
    }

    public SecretKey getAesKey() {
        return aesKey;
    }

    public byte[] getSymmetricKey() {
        return symmetricKey;
    }

    public byte[] getEncryptedDeviceId() {
        return encryptedDeviceId;
    }

    public byte[] getEncryptedApiKey() {
        return encryptedApiKey;
    }

    public byte[] getEncryptedApiSecret() {
        return encryptedApiSecret;
    }

    public byte[] getEncryptedMetaData() {
        return encryptedMetaData;
    }

    public byte[] getUnitId() {
        return unitId;
    }

    public int getKeepAliveTime() {
        return keepAliveTime;
    }

    public boolean hasEncryptedApiKey() {
        // A null array and a zero-length array both count as absent; for example, setUnitId with
        // empty text stores null, so hasUnitId is false.
        return encryptedApiKey != null && encryptedApiKey.length > 0;
    }

    public boolean hasEncryptedApiSecret() {
        return encryptedApiSecret != null && encryptedApiSecret.length > 0;
    }

    public boolean hasEncryptedMetaData() {
        return encryptedMetaData != null && encryptedMetaData.length > 0;
    }

    public boolean hasSymmetricKey() {
        return symmetricKey != null && symmetricKey.length > 0;
    }

    public boolean hasUnitId() {
        return unitId != null && unitId.length > 0;
    }

    public static class Builder {
        public SecretKey aesKey;

        public PublicKey publicKey;

        public byte[] symmetricKey;

        /**
         * The plain inputs default to empty strings, so when both keys are set, build encrypts an
         * empty string for any of them that was never set, rather than skipping it.
         */
        public String deviceId = "";

        public String apiKey = "";

        public String apiSecret = "";

        public byte[] encryptedDeviceId;

        public byte[] encryptedApiKey;

        public byte[] encryptedApiSecret;

        public byte[] encryptedMetaData;

        /**
         * Null when never set, and passed as is to aesEncryptBytes.
         */
        public byte[] metaData;

        public byte[] unitId;

        /**
         * Computed by defaultKeepAliveSeconds when the builder is created, so it reflects
         * HeartbeatConfig at that moment, not at build time.
         */
        public int keepAliveTime = defaultKeepAliveSeconds();

        public Builder() {
        }

        /**
         * These static accessors read a builder's fields directly; the encrypted arrays stay null
         * until build has run with both keys set, unless they were assigned directly.
         */
        public static SecretKey getAesKey(Builder builder) {
            return builder.aesKey;
        }

        public static byte[] getEncryptedApiKey(Builder builder) {
            return builder.encryptedApiKey;
        }

        public static byte[] getEncryptedApiSecret(Builder builder) {
            return builder.encryptedApiSecret;
        }

        public static byte[] getEncryptedDeviceId(Builder builder) {
            return builder.encryptedDeviceId;
        }

        public static byte[] getEncryptedMetaData(Builder builder) {
            return builder.encryptedMetaData;
        }

        public static int getKeepAliveTime(Builder builder) {
            return builder.keepAliveTime;
        }

        public static PublicKey getPublicKey(Builder builder) {
            return builder.publicKey;
        }

        public static byte[] getSymmetricKey(Builder builder) {
            return builder.symmetricKey;
        }

        public static byte[] getUnitIdBytes(Builder builder) {
            return builder.unitId;
        }

        public SecurityParams build() throws Exception {
            // Encryption happens only when both keys are present; otherwise the encrypted fields
            // keep whatever they already held (null by default) and a SecurityParams is still
            // returned.
            if (aesKey != null && publicKey != null) {
                // Results are written back into the builder, so a second build re-encrypts from
                // the current plain values, and clearing a key afterwards leaves the earlier
                // results in place.
                symmetricKey = CryptoUtils.rsaEncryptKey(aesKey, publicKey);
                encryptedDeviceId = CryptoUtils.aesEncryptString(deviceId, aesKey);
                encryptedApiKey = CryptoUtils.aesEncryptString(apiKey, aesKey);
                encryptedApiSecret = CryptoUtils.aesEncryptString(apiSecret, aesKey);
                encryptedMetaData = CryptoUtils.aesEncryptBytes(metaData, aesKey);
            }
            return new SecurityParams(this);
        }

        public final int defaultKeepAliveSeconds() {
            // Milliseconds to seconds by integer division, which truncates: 270000 ms gives 270,
            // and 1999 ms gives 1.
            return (int) (HeartbeatConfig.getMaxHeartbeatTime() / 1000L);
        }

        public Builder setAesKey(SecretKey key) {
            aesKey = key;
            return this;
        }

        public Builder setPublicKey(PublicKey key) {
            publicKey = key;
            return this;
        }

        public Builder setDeviceId(String value) {
            this.deviceId = value;
            return this;
        }

        public Builder setApiKey(String value) {
            this.apiKey = value;
            return this;
        }

        public Builder setApiSecret(String value) {
            this.apiSecret = value;
            return this;
        }

        public Builder setMetaData(byte[] bytes) {
            this.metaData = bytes;
            return this;
        }

        public Builder setUnitId(String value) {
            // Null or empty text gives null rather than an empty array; "abc" gives its 3 UTF-8
            // bytes.
            this.unitId = !TextUtils.isEmpty(value)
                    ? value.getBytes(StandardCharsets.UTF_8)
                    : null;
            return this;
        }

        public Builder setKeepAliveTime(int value) {
            // Replaces the heartbeat-derived default and stores the value exactly as given.
            this.keepAliveTime = value;
            return this;
        }

        @Override
        public String toString() {
            // symmetricKey, metaData and unitId are concatenated as plain arrays and print their
            // Object identity text, while the encrypted arrays go through Arrays.toString and
            // print their bytes.
            return "Builder{" +
                    "aesKey=" + aesKey +
                    ", publicKey=" + publicKey +
                    ", deviceId='" + deviceId + '\'' +
                    ", symmetricKey='" + symmetricKey + '\'' +
                    ", apiKey='" + apiKey + '\'' +
                    ", apiSecret='" + apiSecret + '\'' +
                    ", metaData='" + metaData + '\'' +
                    ", unitId='" + unitId + '\'' +
                    ", keepAliveTime=" + keepAliveTime +
                    ", encryptDeviceId=" + Arrays.toString(encryptedDeviceId) +
                    ", encryptApiKey=" + Arrays.toString(encryptedApiKey) +
                    ", encryptApiSecret=" + Arrays.toString(encryptedApiSecret) +
                    ", encryptMetaData=" + Arrays.toString(encryptedMetaData) +
                    '}';
        }
    }
}
