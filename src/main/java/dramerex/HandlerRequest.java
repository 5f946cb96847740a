/* The request that a RequestHandler handles; no file uses a member of it. */
package dramerex;

public final class HandlerRequest {
}
