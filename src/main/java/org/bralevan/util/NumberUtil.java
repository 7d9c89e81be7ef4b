/*
 * Two small helpers: a random integer in a closed range, and seconds formatted as a clock-style
 * duration.
 */
package org.bralevan.util;

import java.util.concurrent.ThreadLocalRandom;

public final class NumberUtil {

    private NumberUtil() {}

    /**
     * Inclusive at both ends, so (1, 3) gives 1, 2 or 3. Swapped bounds are accepted.
     */
    public static int randomRange(int min, int max) {
        // For example, (5, 2) is swapped to (2, 5), so callers need not order the bounds.
        if (min > max) {
            int swap = min;
            min = max;
            max = swap;
        }
        // Long arithmetic keeps max + 1 from overflowing at Integer.MAX_VALUE.
        return (int) ThreadLocalRandom.current().nextLong(min, max + 1L);
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour up. For example 75 gives "01:15" and 3725 gives
     * "1:02:05". Negative values show as "00:00".
     */
    public static String formatTime(long seconds) {
        long total = Math.max(0L, seconds);
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long secs = total % 60;
        // Hours are not padded and have no upper limit; 36000 gives "10:00:00". Below one hour the
        // minutes run up to "59:59".
        if (hours > 0) return String.format("%d:%02d:%02d", hours, minutes, secs);
        return String.format("%02d:%02d", minutes, secs);
    }
}
