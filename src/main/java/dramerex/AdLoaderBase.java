// The ad SDK's ad loader base: keeps the five parts it is made with (AdLoaderImpl).
package dramerex;

import unnamed.SourceProvider;

public class AdLoaderBase {
    public final jd3 a;
    public final SdkAdSize b;
    public final t41 c;
    public final SourceProvider d;
    public final iz0 e;

    public AdLoaderBase(jd3 a, SdkAdSize b, t41 c, SourceProvider d, iz0 e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
