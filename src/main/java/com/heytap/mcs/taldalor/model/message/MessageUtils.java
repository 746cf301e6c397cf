/*
 * A final class with no members, so it cannot be subclassed and holds no state.
 */
package com.heytap.mcs.taldalor.model.message;

public final class MessageUtils {
}
