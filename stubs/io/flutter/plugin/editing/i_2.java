// Stand-in for the Flutter embedding's bounds of a transformed rect: a affine, b the column-major 4x4
// transform, c the bounds [minX, maxX, minY, maxY].
package io.flutter.plugin.editing;

public final class i_2 {
    public boolean a;
    public double[] b;
    public double[] c;

    /** Maps the point (x, y) through the transform and widens the bounds to hold it. */
    public void a(double x, double y) {
        double w = a ? 1.0d : b[3] * x + b[7] * y + b[15];
        double mappedX = (b[0] * x + b[4] * y + b[12]) / w;
        double mappedY = (b[1] * x + b[5] * y + b[13]) / w;
        c[0] = Math.min(c[0], mappedX);
        c[1] = Math.max(c[1], mappedX);
        c[2] = Math.min(c[2], mappedY);
        c[3] = Math.max(c[3], mappedY);
    }
}
