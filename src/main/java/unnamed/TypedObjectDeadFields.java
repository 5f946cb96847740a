// TypedObject's static type tag, moved unchanged; nothing reads it, kept out of the build.
package unnamed;

public abstract class TypedObjectDeadFields
{
    public static final TaggedValue typeTag;

    static {
        typeTag = new TaggedValue((byte)23);
    }
}
