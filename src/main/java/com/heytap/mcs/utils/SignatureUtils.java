/*
 * Reads a package's signing certificates from the package manager and renders digests of them, or
 * of a string, as uppercase hex. getPackageSignatureInfo is the single lookup, which getSignatures
 * wraps for the caller's own package, and digestSignature hashes one returned certificate with a
 * named algorithm.
 */
package com.heytap.mcs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signature utils.
 */
public class SignatureUtils {

  public static final String ALGORITHM_SHA256 = "sha256";

  public static final String ALGORITHM_MD5 = "md5";

  public static final String ALGORITHM_SHA1 = "sha1";

  public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      'A', 'B', 'C', 'D', 'E', 'F'};

  /**
   * Two uppercase characters per byte, high nibble first; masking before the unsigned shift keeps
   * negative bytes in range. Example: bytes 0x3A and 0xFF give "3AFF".
   */
  public static final String toHex(byte[] bytes) {
    final char[] buf = new char[2 * bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      final byte b = bytes[i];
      buf[2 * i] = HEX_DIGITS[(b & 0xF0) >>> 4];
      buf[2 * i + 1] = HEX_DIGITS[b & 0x0F];
    }
    return new String(buf);
  }

  public static final Signature[] getSignatures(final Context context) {
    final SignatureInfo info = getPackageSignatureInfo(context, context.getPackageName());
    return info != null ? info.signatures : null;
  }

  public static final String sha256Hex(String checkInput) throws NoSuchAlgorithmException {
    // Null or empty input is returned unchanged instead of hashed.
    if (TextUtils.isEmpty(checkInput)) {
      return checkInput;
    }
    MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM_SHA256);
    // String.getBytes() encodes with the platform default charset.
    messageDigest.update(checkInput.getBytes());
    return toHex(messageDigest.digest());
  }

  public static final SignatureInfo getPackageSignatureInfo(final Context context, final String packageName) {
    final PackageManager pm = context.getPackageManager();
    try {
      // From Android 9 the signing info API supplies the current APK content signers; older
      // releases use the legacy signatures field.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_META_DATA);
        return packageInfo == null ? null : new SignatureInfo(packageInfo, packageInfo.signingInfo.getApkContentsSigners());
      } else {
        final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
        return packageInfo == null ? null : new SignatureInfo(packageInfo, packageInfo.signatures);
      }
    } catch (final Exception e) {
      // Any failure, including an unknown package, returns null.
      return null;
    }
  }

  public static final String digestSignature(final String algorithm, final Signature signature) throws NoSuchAlgorithmException {
    final MessageDigest md = MessageDigest.getInstance(algorithm);
    md.update(signature.toByteArray());
    final byte[] digest = md.digest();
    return toHex(digest);
  }

  /**
   * Pairs the looked-up PackageInfo with the signer array chosen for the running API level.
   */
  public static class SignatureInfo {
    public final PackageInfo packageInfo;
    public final Signature[] signatures;

    public SignatureInfo(final PackageInfo packageInfo, final Signature[] signatures) {
      this.packageInfo = packageInfo;
      this.signatures = signatures;
    }
  }

}
