/* The context a RequestHandler handles a request in (shrunk name); no file uses a member of it. */
package dramerex;

public final class HandlerContext {
}
