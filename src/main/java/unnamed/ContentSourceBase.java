/*
 * Abstract base implementing Callback that declares no members, so subclasses supply whatever
 * Callback requires.
 */
package unnamed;

public abstract class ContentSourceBase implements Callback {


}
