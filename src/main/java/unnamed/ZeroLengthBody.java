/*
 * Body whose length() always reports zero, for empty content.
 */
package unnamed;

public final class ZeroLengthBody extends Body {

    @Override
    public final long length() {
        return 0;
    }
}
