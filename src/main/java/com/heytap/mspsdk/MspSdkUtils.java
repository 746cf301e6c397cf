/*
 * Final class with no declared members; it has only the implicit public constructor.
 */
package com.heytap.mspsdk;

public final class MspSdkUtils {
}
