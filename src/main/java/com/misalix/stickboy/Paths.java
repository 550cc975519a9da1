/*
 * Concrete paths sampled by time: a straight line, a fixed point, quadratic and cubic Bezier
 * curves, and a constant-acceleration curve. Each at(t) writes x and y plus a heading in radians
 * into z, taken from the direction of motion at t. Point's heading is always 0.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector3;

public class Paths {
    /**
     * A single shared scratch vector. Whatever v3() or PathHelper.xy receives is overwritten by
     * the next use.
     */
    private static final Vector3 V3 = new Vector3();
    public static Vector3 v3() {return V3;}
    public static class Line extends PathHelper {
        float x0, y0;
        float speedx, speedy;
        float rad;
        public Line(float x0, float y0, float speedx, float speedy) {
            this.x0 = x0;
            this.y0 = y0;
            this.speedx = speedx;
            this.speedy = speedy;
            // The heading comes from the velocity direction and stays the same along the whole
            // line.
            this.rad = (float)Math.atan2(speedy, speedx);
        }
        /**
         * Speed is displacement divided by time. (0,0) to (100,50) in 2 gives a speed of (50, 25)
         * per unit time. A time of 0 yields infinite or NaN speeds.
         */
        public Line(float x0, float y0, float x1, float y1, float time) {
            this(x0, y0, (x1-x0)/time, (y1-y0)/time);
        }

        @Override
        public void resetOrigin(float x, float y) {
            this.x0 = x;
            this.y0 = y;
        }

        @Override
        public Vector3 at(float t, Vector3 xy_r) {
            if (xy_r == null)
                return null;
            xy_r.x = x0 + speedx * t;
            xy_r.y = y0 + speedy * t;
            xy_r.z = rad;
            return xy_r;
        }

        public Vector3 xyr0(Vector3 v3) {
            v3.x = x0;
            v3.y = y0;
            v3.z = rad;
            return v3;
        }
    }

    public static class Point extends PathHelper {
        float x0, y0;
        public Point(float x, float y) {
            x0 = x;
            y0 = y;
        }
        @Override
        public Vector3 at(float t, Vector3 xy_angle) {
            xy_angle.x = x0;
            xy_angle.y = y0;
            xy_angle.z = 0;
            return xy_angle;
        }

        @Override
        public void resetOrigin(float x, float y) {
            this.x0 = x;
            this.y0 = y;
        }

    }

    public static class BezierQuad extends PathHelper {
        float x0, x1, x2;
        float y0, y1, y2;
        float duration;

        public BezierQuad(float x0, float y0, float x1, float y1, float x2, float y2,
                          float duration) {
            this.x0 = x0;
            this.x1 = x1;
            this.x2 = x2;
            this.y0 = y0;
            this.y1 = y1;
            this.y2 = y2;
            this.duration = duration;
        }

        @Override
        public void resetOrigin(float x, float y) {
            this.x0 = x;
            this.y0 = y;
        }

        @Override
        public Vector3 at(float t, Vector3 xy_r) {
            // Time is normalised by duration and clamped at 1, so the point stays at (x2, y2)
            // after the curve ends. Negative t is not clamped.
            float tN = t / duration;
            if (tN > 1) tN = 1;
            // Bernstein weights (1-t)², 2t(1-t) and t², written in expanded form. At tN = 0.5 they
            // are 0.25, 0.5 and 0.25.
            float f1 = 1 + tN * tN - (tN + tN);
            float f2 = 2 * (tN - tN * tN);
            float f3 = tN * tN;
            xy_r.x = x0 * f1 + x1 * f2 + x2 * f3;
            xy_r.y = y0 * f1 + y1 * f2 + y2 * f3;
            // Half of the curve's derivative, which is enough for atan2 because only the direction
            // matters.
            float g1 = (1 - tN) * (x1 - x0) + (x2 - x1) * tN;
            float g2 = (1 - tN) * (y1 - y0) + (y2 - y1) * tN;
            xy_r.z = (float) Math.atan2(g2, g1);
            return xy_r;
        }

        public Vector3 xyr0(Vector3 v3) {
            v3.x = x0;
            v3.y = y0;
            // The start heading points toward the control point (x1, y1), matching at(0).
            v3.z = (float)Math.atan2(y1 - y0, x1 - x0);
            return v3;
        }
    }

    public static class BezierCubic extends PathHelper {
        float x0, x1, x2, x3;
        float y0, y1, y2, y3;
        float duration;

        @Override
        public Vector3 at(float t, Vector3 xy_r) {
            // x is normalised time, clamped at 1. a, b, c and d are the cubic Bernstein weights;
            // at x = 0.5 they are 0.125, 0.375, 0.375 and 0.125.
            float x = t / duration;
            if (x > 1) x = 1;
            float xc = 1 - x; // 1 - x
            float xx = x * x; // x^2
            float xcxc = xc * xc; // (1-x)^2
            float a = xc * xcxc; // (1 - x)^3
            float b = 3 * xcxc * x; // 3* (1 - x)^2 * x
            float c = 3 * xc * xx; // 3* (1 - x) *  x^2
            float d = x * xx; // x^3
            xy_r.x = a * x0 + b * x1 + c * x2 + d * x3;
            xy_r.y = a * y0 + b * y1 + c * y2 + d * y3;
            // A third of the derivative, where 2(x - xx) = 2x(1-x). Its direction gives the
            // heading.
            float cx = (x1 - x0) * xcxc + 2 * (x - xx) * (x2 - x1) + (x3 - x2) * xx;
            float cy = (y1 - y0) * xcxc + 2 * (x - xx) * (y2 - y1) + (y3 - y2) * xx;
            xy_r.z = (float)Math.atan2(cy, cx);
            return xy_r;
        }

        @Override
        public void resetOrigin(float x, float y) {
            x0 = x;
            y0 = y;
        }

        public Vector3 xyr0(Vector3 v3) {
            v3.x = x0;
            v3.y = y0;
            v3.z = (float)Math.atan2(y1 - y0, x1 - x0);
            return v3;
        }
    }

    public static class ParaCurve extends PathHelper{
        protected float x0, y0;
        protected float vx0, vy0;
        protected float Gx, Gy;

        public ParaCurve(float x0, float y0, float vx, float vy, float gx, float gy) {
            this.x0 = x0;
            this.y0 = y0;
            this.vx0 = vx;
            this.vy0 = vy;
            this.Gx = gx;
            this.Gy = gy;
        }

        /**
         * angle is in degrees and measured from the +x axis, and Gx is zero. V = 10 at 90° gives
         * vy = 10 and a vx that is 0 up to rounding.
         */
        public ParaCurve(float x0, float y0, float V, float angle, float gy) {
            this.x0 = x0;
            this.y0 = y0;
            double rad = angle * Math.PI / 180;
            double cosRad = Math.cos(rad);
            double sinRad = Math.sin(rad);
            this.vx0 = (float)(V * cosRad);
            this.vy0 = (float)(V * sinRad);
            this.Gx = 0f;
            this.Gy = gy;
        }

        @Override
        public void resetOrigin(float x, float y) {
            this.x0 = x;
            this.y0 = y;
        }

        @Override
        public final Vector3 at(float t, Vector3 xy_r) {
            if(xy_r == null)
                return null;
            float tt = t*t;
            // Constant-acceleration position: p = ½·G·t² + v0·t + p0 on each axis. t is not
            // clamped.
            xy_r.x = 0.5f * Gx * tt + vx0 * t + x0;
            xy_r.y = 0.5f * Gy * tt + vy0 * t + y0;
            // The heading follows the instantaneous velocity G·t + v0.
            xy_r.z = (float)Math.atan2(Gy*t + vy0, Gx*t + vx0);
            return xy_r;
        }

        public final Vector3 xyr0(Vector3 v3) {
            v3.x = x0;
            v3.y = y0;
            // The start heading is the initial velocity direction, which equals at(0).
            v3.z = (float)Math.atan2(vy0, vx0);
            return v3;
        }
    }


}
