/* The context a RequestHandler handles a request in; no file uses a member of it. */
package dramerex;

public final class HandlerContext {
}
