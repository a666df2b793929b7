/*
 * Immutable Lab colour, clamped on construction to L 0–100 and a, b −128–128. It offers Euclidean
 * distance, a value derived from L alone, random generation and Gson JSON output limited to the
 * three @Expose fields.
 */
package com.zalbevia.pico.color;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import com.zalbevia.pico.util.RandomUtil;

import java.io.Serializable;

public final class LabColor implements Serializable {

    /**
     * Diagonal of the clamped box: sqrt(100² + 256² + 256²) ≈ 375.6, the largest value distance()
     * can return between two instances.
     */
    public static final double MAX_DISTANCE = Math.sqrt(Math.pow(100, 2) + Math.pow(256, 2) + Math.pow(256, 2));

    public LabColor(double l, double a, double b) {
        // Narrows to float before clamping, so any precision beyond float is dropped.
        this((float) l, (float) a, (float) b);
    }

    public LabColor(float lightness, float greenRed, float blueYellow) {

        // Out-of-range input is clamped, not rejected: lightness 150 becomes 100, and greenRed
        // −200 becomes −128.
        this.l = Math.min(Math.max(lightness, 0), 100);
        this.a = Math.min(Math.max(greenRed, -128), 128);
        this.b = Math.min(Math.max(blueYellow, -128), 128);
    }

    public final String json() {

        return jsonObj().toString();
    }

    public final JsonElement jsonObj() {
        GsonBuilder gson = new GsonBuilder();
        // Only @Expose fields are serialised, giving an object with exactly l, a and b, the shape
        // AppPrefs reads back.
        gson.excludeFieldsWithoutExposeAnnotation();
        return gson.create().toJsonTree(this);
    }

    @Expose
    public final float l;

    @Expose
    public final float a;

    @Expose
    public final float b;

    public static LabColor generate() {

        return new LabColor(RandomUtil.range(0, 100), RandomUtil.range(-128, 128), RandomUtil.range(-128, 128));
    }

    public final double lrv() {

        // Inverts the CIE lightness cube formula and scales it to 0–100. For example, l = 50 gives
        // (66/116)³ × 100 ≈ 18.4, l = 100 gives 100, and l = 0 about 0.26.
        return Math.pow((l + 16) / 116, 3) * 100;
    }

    public final double distance(LabColor endColor) {

        return Math.sqrt(distanceSquared(endColor));
    }

    public final double distanceSquared(LabColor endColor) {

        double dl = l - endColor.l;
        double da = a - endColor.a;
        double db = b - endColor.b;

        // Example: (50, 0, 0) against (50, 3, 4) gives 0 + 9 + 16 = 25, so distance() returns 5.
        return Math.pow(dl, 2) + Math.pow(da, 2) + Math.pow(db, 2);
    }

    public final String toCommaString() {

        // Math.round on a float rounds halves upward to an int, so (50.6, −3.5, 0.2) prints as
        // "51, -3, 0".
        return Math.round(l) + ", " + Math.round(a) + ", " + Math.round(b);
    }

    @Override
    public final String toString() {

        return "l=" + l + ", a=" + a + ", b=" + b;
    }
}
