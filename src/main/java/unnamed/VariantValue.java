/*
 * Each constructor sets kind to 0, 1 or 2 and packs its arguments into the shared count, source,
 * expiry and extra fields. toString unpacks only kind 2, for ValueFormatter.
 */
package unnamed;

import java.net.URL;

/** A value of one of three kinds; only the third kind has its own text form. */
public final class VariantValue {
    public final byte kind;
    public int count;
    public final Object source;
    public final long expiry;
    public Object extra;

    public VariantValue(int count, URL source, long expiry, String extra) {
        this.kind = 0;
        this.count = count;
        this.source = source;
        this.expiry = expiry;
        this.extra = extra;
    }

    public VariantValue(long expiry, SourceHandle lock) {
        this.kind = 1;
        // Calling getClass on a null lock throws NullPointerException, so a null lock is rejected.
        // Count and extra stay 0 and null.
        lock.getClass();
        this.expiry = expiry;
        this.source = lock;
    }

    public VariantValue(dramerex.AdLoadParams params, int kind, long timestamp, Integer slot) {
        this.kind = 2;
        // throw null raises NullPointerException, so a kind argument of 0 is refused.
        if (kind == 0) {
            throw null;
        }
        this.source = params;
        this.count = kind;
        this.expiry = timestamp;
        this.extra = slot;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 2:
                dramerex.AdLoadParams params = (dramerex.AdLoadParams) this.source;
                int type = this.count;
                Integer slot = (Integer) this.extra;
                return ValueFormatter.format(params, type, this.expiry, slot);
            default:
                return super.toString();
        }
    }
}
