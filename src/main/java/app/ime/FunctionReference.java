package app.ime;

import app.draw.Strings;

/** Function reference whose [kind] selects the wrapped call. */
public final class FunctionReference extends r.b_2 implements q.l_2, r.e_2, t.a_2 {
    public final int kind;
    public final int flags;

    @Override
    public final int a() { return 1; }
    public FunctionReference(Object object, Class cls, String name, String signature, int kind) {
        super(object, cls, name, signature, false);
        this.kind = kind;
        this.flags = 0;
    }

    public final t.a_2 e() {
        r.j_2.a.getClass();
        return this;
    }

    @Override
    public final Object b(Object p1) {
        switch (kind) {
            case 0: {
                final int v3 = ((Number) p1).intValue();
                ((Defaults) this.b).getClass();
                // The check v3 != 1 is already implied by v3 > 12. For example, 13 gives 32 and 12
                // gives 16.
                return ((v3 != 1) && (v3 > 12)) ? 32 : 16;
            }

            case 1: {
                final java.lang.String p = (String) p1;
                return ((CachedScorer) this.b).scoreOf(p);
            }

            case 2: {
                final java.lang.String p = (String) p1;
                return ((CachedScorer) this.b).scoreOf(p);
            }

            default: {
                final java.lang.Throwable e = (Throwable) p1;
                ((w.Y) this.b).b(e);
                return f.g_2.c;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FunctionReference)) {
            if (!(obj instanceof FunctionReference)) {
                return false;
            }
            t.a_2 e = this.a_3;
            if (e == null) {
                e = e();
                this.a_3 = e;
            }
            return obj.equals(e);
        }
        final FunctionReference functionReference = (FunctionReference) obj;
        String name = this.d;
        // Equal only when the name, signature, flags, receiver and owner all match.
        if (!name.equals(functionReference.d) || !e.equals(functionReference.e) || flags != functionReference.flags || !b.equals(functionReference.b) || !d().equals(functionReference.d())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        d();
        // Uses owner, name and signature but neither receiver nor flags. These are a subset of
        // what equals compares, so equal objects hash alike.
        final int ownerAndName = (d().hashCode() * 31) + d.hashCode();
        return (ownerAndName * 31) + e.hashCode();
    }

    @Override
    public final String toString() {
        // The result of e() is computed once and kept in a_3.
        t.a_2 e = this.a_3;
        if (e == null) {
            e = e();
            this.a_3 = e;
        }
        if (e != this) {
            return e.toString();
        }
        final String name = this.d;
        // "<init>" is the name that marks a constructor reference.
        if ("<init>".equals(name)) {
            return "constructor (Kotlin reflection is not available)";
        }
        return Strings.concat3("function ", name, " (Kotlin reflection is not available)");
    }
}
