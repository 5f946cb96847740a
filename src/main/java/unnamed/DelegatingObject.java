// The app's copy of Guava's forwarding base: an object that hands its calls to a delegate.
package unnamed;

import com.google.common.collect.ForwardingObject;

public abstract class DelegatingObject extends ForwardingObject {
}
