package unnamed;

/**
 * Math that CLDC lacks.
 */
public final class MathUtils {
    /**
     * Rounds half up, e.g. 86.4 gives 86 and 86.5 gives 87.
     */
    public static long round(double value) {
        // Going through floor also rounds negatives half up: -86.5 gives -86, and -86.6 gives -87.
        return (long) Math.floor(value + 0.5);
    }
}
