/*
 * Holds two int identifier constants with consecutive values, 2131361799 and 2131361800.
 */
package app.resid;

public final class InterpolatorIds {

    public static final int mr_fast_out_slow_in = 2131361799;
    public static final int mr_linear_out_slow_in = 2131361800;
}
