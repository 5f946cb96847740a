package unnamed;

public final class ImmutableWrapper extends WrapperBase {
    public ImmutableWrapper(ProtoMessage2 impl) {
        super(impl);
    }

}
