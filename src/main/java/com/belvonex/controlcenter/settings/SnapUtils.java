package com.belvonex.controlcenter.settings;

public abstract class SnapUtils {
    /**
     * Snaps a value to the nearest snap point. snapPoints array must be
     * sorted. If two snap points are equidistant to value, value is placed at
     * the lesser of the two.
     */
    public static int snapToPoint(int value, int... snapPoints) {
        // Values below the first point snap to it and values past the last point snap to the last.
        // For example, 7 with points 0, 5, 10 gives 5, since 2 is less than 3. Sortedness is
        // checked only for the pairs scanned before a match.
        if (snapPoints.length == 0) {
            throw new IllegalArgumentException(
                    "snapPoints must have at least 1 value");
        } else if (snapPoints.length == 1 || value < snapPoints[0]) {
            return snapPoints[0];
        } else {
            for (int i = 1; i < snapPoints.length; i += 1) {
                if (snapPoints[i] < snapPoints[i - 1]) {
                    throw new IllegalArgumentException(
                            "snapPoints not properly sorted");
                }

                if (value < snapPoints[i]) {
                    int diffMax = snapPoints[i] - value;
                    int diffMin = value - snapPoints[i - 1];

                    // Ties go to the lower point, so 5 between 0 and 10 gives 0.
                    if (diffMin > diffMax) {
                        return snapPoints[i];
                    } else {
                        return snapPoints[i - 1];
                    }
                }
            }
            return snapPoints[snapPoints.length - 1];
        }
    }
}
