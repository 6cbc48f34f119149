/*
 * Builds an ICU Measure that pairs the given number with the given MeasureUnit.
 */
package app.bridge;

import android.icu.util.Measure;
import android.icu.util.MeasureUnit;

public final class MeasureFactory {
    public static Measure createMeasure(Number number, MeasureUnit measureUnit) {
        return new Measure(number, measureUnit);
    }
}
