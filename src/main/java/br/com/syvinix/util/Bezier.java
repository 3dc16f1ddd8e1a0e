/*
 * Holds one cubic Bézier segment as two TimedPoint ends and two TimedPoint control points. point
 * evaluates one coordinate of the curve in Bernstein form, and length samples it through point to
 * estimate arc length.
 */
package br.com.syvinix.util;

import com.github.gcacace.signaturepad.utils.TimedPoint;

public class Bezier {

    public TimedPoint startPoint;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint endPoint;

    public Bezier(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
    }

    /**
     * Evaluates one axis at t in [0,1]. t=0 gives start, t=1 gives end, and t=0.5 gives (start +
     * 3·c1 + 3·c2 + end)/8.
     */
    public double point(float t, float start, float c1, float c2, float end) {
        return (start * (1.0 - t) * (1.0 - t) * (1.0 - t))
                + (3.0 * c1 * (1.0 - t) * (1.0 - t) * t)
                + (3.0 * c2 * (1.0 - t) * t * t)
                + (end * t * t * t);
    }

    /**
     * Returns approximated bezier curve length by splitting it into line segments.
     */
    public float length() {
        // Eleven samples at t = 0, 0.1, …, 1 give ten chords, and their summed length never
        // exceeds the true curve length.
        int steps = 10;
        float length = 0;
        double xn, yn;
        double x = 0.0;
        double y = 0.0;
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            xn = point(t, startPoint.x, control1.x, control2.x, endPoint.x);
            yn = point(t, startPoint.y, control1.y, control2.y, endPoint.y);
            // The first sample only seeds x and y, so no chord is added for it.
            if (i > 0) {
                double xDiff = (xn - x);
                double yDiff = (yn - y);
                length += Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            }
            x = xn;
            y = yn;
        }
        return length;
    }
}
