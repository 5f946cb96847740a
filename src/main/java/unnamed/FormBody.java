package unnamed;

public final class FormBody {

    /**
     * One media type is shared by all instances, while each FormBody gets its own empty buffer.
     */
    public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded");

    public final BufferedSource encodedValues;

    public FormBody() {
        encodedValues = new BufferedSource();
    }
}
