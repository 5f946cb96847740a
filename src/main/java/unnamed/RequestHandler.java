package unnamed;

public interface RequestHandler {
  Object handle(dramerex.k84 request, dramerex.kt handlerContext);
}
