/*
 * Mutable pair of x and y coordinates as doubles.
 */
package de.fenvemex.wallpaper.texture;

public class Point2D {
    public double x;
    public double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
