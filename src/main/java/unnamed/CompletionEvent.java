/* The Play services Task under the name the crash-reporting and config copies use; same members as Result2. */
package unnamed;

public abstract class CompletionEvent extends Result2 {
}
