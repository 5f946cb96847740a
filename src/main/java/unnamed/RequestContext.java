// The request context that ProcessMetadataProvider and ProviderResult are handed; its holders only pass it on.
package unnamed;

public class RequestContext {
}
