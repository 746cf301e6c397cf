package app.text3;

import compat.annotations.NonNull;

public class ArraySum {
    public static int sum(@NonNull int[] numbers) {
        int sum = 0;
        // An empty array yields 0. Int overflow wraps silently.
        for (int number : numbers) {
            sum += number;
        }
        return sum;
    }
}
