/* Opens a file with the given intent for the request with the given code. */
package unnamed;

import android.content.Intent;

import java.io.File;

public interface FileOpener {
    void open(File file, Intent intent, int requestCode);
}
