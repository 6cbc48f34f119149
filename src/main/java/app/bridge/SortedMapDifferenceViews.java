/*
 * Four one-line wrappers return Map results from a SortedMapDifference: asMap calls c_2, toMap
 * calls d_3, mapView calls b_3 and entryMap calls a_5, adding no logic of their own.
 */
package app.bridge;

import com.google.common.collect.SortedMapDifference;

import java.util.Map;

public final class SortedMapDifferenceViews {
    public static Map asMap(SortedMapDifference sortedMapDifference) {
        return sortedMapDifference.c_2();
    }

    public static Map toMap(SortedMapDifference sortedMapDifference) {
        return sortedMapDifference.d_3();
    }

    public static Map mapView(SortedMapDifference sortedMapDifference) {
        return sortedMapDifference.b_3();
    }

    public static Map entryMap(SortedMapDifference sortedMapDifference) {
        return sortedMapDifference.a_5();
    }
}
