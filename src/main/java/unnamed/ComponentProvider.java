/*
 * Returns the components a registrar contributes, and exposes one shared ElapsedClock instance as
 * FACTORY.
 */
package unnamed;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentProvider {
   List getComponents(ComponentRegistrar registrar);

    ElapsedClock FACTORY = new ElapsedClock((byte) 7);
}
