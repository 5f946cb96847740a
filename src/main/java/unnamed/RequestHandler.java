package unnamed;

public interface RequestHandler {
  Object handle(dramerex.HandlerRequest request, dramerex.kt handlerContext);
}
