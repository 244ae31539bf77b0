// Stand-in for the Flutter embedding's bounds of a transformed rect: whether the transform is affine,
// the column-major 4x4 transform, and the bounds [minX, maxX, minY, maxY].
package io.flutter.plugin.editing;

public final class MinMax {
    public boolean affine;
    public double[] transform;
    public double[] bounds;

    /** Maps the point (x, y) through the transform and widens the bounds to hold it. */
    public void inspect(double x, double y) {
        double w = affine ? 1.0d : transform[3] * x + transform[7] * y + transform[15];
        double mappedX = (transform[0] * x + transform[4] * y + transform[12]) / w;
        double mappedY = (transform[1] * x + transform[5] * y + transform[13]) / w;
        bounds[0] = Math.min(bounds[0], mappedX);
        bounds[1] = Math.max(bounds[1], mappedX);
        bounds[2] = Math.min(bounds[2], mappedY);
        bounds[3] = Math.max(bounds[3], mappedY);
    }
}
