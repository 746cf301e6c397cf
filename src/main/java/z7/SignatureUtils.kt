package z7

import com.heytap.common.util.hexToBytes
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object SignatureUtils {

    /**
     * Checks a config file's ECDSA signature (SHA-256, DER-encoded) over its content with the
     * public key given as the hex of its X.509 encoding. A malformed key or signature fails.
     */
    object SignatureVerifier {
        @JvmStatic
        fun verify(data: ByteArray, signature: ByteArray, publicKey: String): Boolean = try {
            val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(hexToBytes(publicKey)))
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(key)
                update(data)
                verify(signature)
            }
        } catch (e: Exception) {
            false
        }
    }
}
