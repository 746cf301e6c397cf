package com.heytap.onepush.connect.tools;

import java.util.UUID;

public final class IdGenerator {

    /**
     * A random id, 32 hex digits, for a connect session or a tracked event.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
