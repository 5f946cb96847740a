package unnamed;

public abstract class TypedObject
{
    public static final TaggedValue typeTag;
    public final byte kind;

    static {
        typeTag = new TaggedValue((byte)23);
    }

    public TypedObject() {
        kind = 2;
    }

    @Override
    public final int hashCode() {
        switch (kind) {
            case 2:
                return toString().hashCode();
            default:
                return super.hashCode();
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 2:
                return ClassReflection.classOf(getClass()).getSimpleName();
            default:
                return super.toString();
        }
    }
}
