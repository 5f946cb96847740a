/* Gives feedback (such as haptics) while a view scrolls (NestedScrollHelper picks one). */
package unnamed;

public interface ScrollFeedback {
}
