/* The request that a RequestHandler handles (shrunk name); no file uses a member of it. */
package dramerex;

public final class HandlerRequest {
}
