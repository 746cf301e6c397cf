package com.heytap.mcs.utils;

import java.util.Random;

public class TimeUtil {
    private static final Random RANDOM = new Random();

    /**
     * Spreads a delay between half and one and a half times its base, so devices started together
     * don't all fire at once.
     */
    public static float randomize(float base) {
        return base * (0.5F + RANDOM.nextFloat());
    }
}
