/*
 * Contract for reading a value from a file stream, supplying a default and writing it back.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;

public interface Serializer {
    
    Object readFrom(FileInputStream fis) throws dramerex.SerializationException, CorruptionCause;
    
    Object getDefaultValue();
    
    void writeTo(Object var, OutputStreamWrapper fos) throws IOException;
}
