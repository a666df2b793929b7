package d.a.a.a;

import e.o.c.j;
import e.o.c.l;

import java.util.ArrayList;
import java.util.List;

public final class f {
    private static f f_3;
    public static final c_2 g_2 = new c_2(null);
    private final List<d_2> b_4;
    private final boolean c;
    private final boolean d_4;
    private final boolean e_4;
    private final List<d_2> a;

    static {
        e.d_2.b(f$b.b);
    }

    private f(List<? extends d_2> interceptors, boolean c1, boolean d1, boolean e1) {
        this.b_4 = (List<d_2>) interceptors;
        c = c1;
        this.d_4 = d1;
        this.e_4 = e1;
        // d() runs this chain, which is the given interceptors plus a d.a.a.a.h.a_2 instance. b_4
        // keeps the list as passed.
        a = e.n.f.h(e.n.f.d(interceptors, new d.a.a.a.h.a_2()));
    }

    /**
     * The marker argument is ignored.
     */
    public f(List interceptors, boolean c1, boolean d1, boolean e1, e.o.c.e_2 marker) {
        this(interceptors, c1, d1, e1);
    }

    public static final f a() {
        return f_3;
    }

    public static final void b(f instance) {
        // Replaces the shared instance that c_2.b() returns.
        f.f_3 = instance;
    }

    public static final a_2 c() {
        return g_2.a();
    }

    public static final void e(f f1) {
        g_2.c(f1);
    }

    public final d.a.a.a.c_2 d(b_2 originalRequest) {
        e.o.c.g.c(originalRequest, "originalRequest");
        // The chain starts at index 0 with the original request.
        return new d.a.a.a.h.b_2(a, 0, originalRequest).b(originalRequest);
    }

    public final boolean f() {
        return d_4;
    }

    public final boolean g() {
        return c;
    }

    public final boolean h() {
        return e_4;
    }

    public static final class a_2 {
        private boolean d;
        private final List<d_2> a = new ArrayList<>();
        /**
         * Passed in order as c, d_4 and e_4, so by default g() and f() return true and h() returns
         * false.
         */
        private boolean b = true;
        private boolean c = true;

        public final a_2 a(d_2 interceptor) {
            e.o.c.g.c(interceptor, "interceptor");
            a.add(interceptor);
            return this;
        }

        public final f b() {
            // Each call builds a new instance from the interceptors added so far.
            return new f(e.n.f.f(a), b, c, d, null);
        }
    }

    public static final class c_2 {
        static {
            l.b(new j(l.a(c_2.class), "reflectiveFallbackViewCreator",
                    "getReflectiveFallbackViewCreator()Lio/github/inflationx/viewpump/FallbackViewCreator;"));
        }

        private c_2() {}

        public c_2(e.o.c.e_2 marker) {
            this();
        }

        public final a_2 a() {
            return new a_2();
        }

        // Returns the shared instance, building a default one on first use.
        public final f b() {
            f f1 = f.a();
            // An instance stored earlier through c() or f.b() takes precedence.
            if (f1 == null) {
                f1 = a().b();
                f.b(f1);
            }
            return f1;
        }

        public final void c(f f1) {
            f.b(f1);
        }
    }
}
