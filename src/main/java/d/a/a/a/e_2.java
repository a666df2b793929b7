package d.a.a.a;

public final class e_2 {
    public static final int viewpump_layout_res;
    public static final int viewpump_tag_id = 2131231133;

    static {
        // Assigned in a static block, so unlike viewpump_tag_id it is not a compile-time constant
        // and is not inlined into callers.
        viewpump_layout_res = 2131231132;
    }
}
