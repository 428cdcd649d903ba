package app.geo;

/**
 * Fixed-point coordinates: degrees already scaled by 10^7 are rounded to the nearest whole unit,
 * so 51.5 degrees (515000000.0) gives 515000000.
 */
public final class E7Converter {
    private E7Converter() {
    }

    public static long toE7(double scaledDegrees) {
        return Math.round(scaledDegrees);
    }
}
