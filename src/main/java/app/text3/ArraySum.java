/*
 * Adds up an int array; an empty array gives 0, and the total wraps on int overflow.
 */
package app.text3;

import androidx.annotation.NonNull;

public class ArraySum {
    public static int sum(@NonNull int[] numbers) {
        int sum = 0;
        for (int number : numbers) {
            sum += number;
        }
        return sum;
    }
}
