/*
 * Holds the form-urlencoded media type and an empty okio buffer for encoded form values.
 */
package unnamed;

import okhttp3.MediaType;
import okio.Buffer;

public final class FormBody {

    public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded");

    public final Buffer encodedValues;

    public FormBody() {
        encodedValues = new Buffer();
    }
}
