/*
 * Contract for opening data of a declared class from a File and releasing it through close2.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface DataFetcher {
    Class getDataClass();

    Object open(File file) throws FileNotFoundException;

    void close2(Object obj) throws IOException;
}
