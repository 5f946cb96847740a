/* A parsed e-mail message whose extracted parts (attachments, inline images) live in temporary files until closed. */
package unnamed;

import java.io.Closeable;

public interface EmlContent extends Closeable {
}
