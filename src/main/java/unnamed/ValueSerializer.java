/*
 * Contract that names a value class, writes a value, and reads one back by id with a theme and
 * resources.
 */
package unnamed;

import android.content.res.Resources;

import java.io.IOException;

public interface ValueSerializer {
   Class getValueClass();

   void writeValue(Object value) throws IOException;

   Object readValue(int id, Resources.Theme theme, Resources resources);

   TypeDescriptor getDescriptor();
}
