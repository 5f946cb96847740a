/*
 * Parses the query string into a request on every get call and requires that the whole input be
 * consumed. A leftover token becomes a uz5 that quotes the input and that token. An
 * IllegalArgumentException thrown during parsing becomes a uz5 with the same message.
 */
package unnamed;

import java.util.function.Supplier;

public final class QueryParseSupplier
implements Supplier {
    public final String query;
    public final boolean ignoreCase;

    public QueryParseSupplier(String query, boolean ignoreCase) {
        this.query = query;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public final Object get() {
        // try-with-resources closes the parser whether the method returns or throws.
        try (ta5 parser = new ta5(this.query, this.ignoreCase)) {
            jf2 request = parser.n().a();
            wp6 tokenQueue = parser.a;
            tokenQueue.f();
            ng0 token = tokenQueue.a;
            if (!token.l()) {
                throw new uz5("Could not parse query '%s': unexpected token at '%s'", parser.b, token.j());
            }
            return request;
        }
        catch (IllegalArgumentException e) {
            throw new uz5(e.getMessage());
        }
    }
}
