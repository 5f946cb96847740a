/*
 * Adds no behaviour; the constructor passes the request straight to z11$a.
 */
package unnamed;

import dramerex.z11;
import dramerex.z11$a;

public final class AdsRequestWrapper extends z11$a {
    public AdsRequestWrapper(z11 request) {
        super(request);
    }
}
