/*
 * Tests one 1-based bit of a non-negative int.
 */
package com.socdm.d.adgeneration.utils;

public class BitUtils {

    public static boolean isBitON(int target, int bit) {
        if (target < 0 || bit <= 0) {
            return false;
        }

        // For target 5 (binary 101) and bit 3, shifting by 2 leaves 1, so the result is true.
        target >>= bit - 1;
        if ((target & 1) == 1) {
            return true;
        } else {
            return false;
        }
    }
}
