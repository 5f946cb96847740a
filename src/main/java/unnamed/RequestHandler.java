/*
 * Callback contract turning a request and its handler context into a result.
 */
package unnamed;

public interface RequestHandler {
  Object handle(dramerex.HandlerRequest request, dramerex.HandlerContext handlerContext);
}
