/*
 * Provider2 that builds one object from the values of two other providers, chosen by a type byte.
 * Type 0 builds a ProviderResult from a Request and a RequestContext; any other type builds a
 * FallbackFraction from two NumberSources. Each call to get queries the first provider and then
 * the second.
 */
package unnamed;

public final class TypedProviderPair implements Provider2 {

    public final byte type;
    public final Provider2 value;
    public final Provider2 value_2;

    public TypedProviderPair(Provider2 value, Provider2 value_2, byte b) {
        this.type = b;
        this.value = value;
        this.value_2 = value_2;
    }

    @Override // unnamed.Provider2
    public final Object get() {
        byte b = this.type;
        Source secondSource = this.value_2;
        Source firstSource = this.value;
        switch (b) {
            case 0:
                return new ProviderResult((Request) firstSource.get(), (RequestContext) secondSource.get());
                default:
                return new FallbackFraction((NumberSource) firstSource.get(), (NumberSource) secondSource.get());
        }
    }
}
