package unnamed;

import java.util.HashMap;
import java.util.HashSet;

// How XML turns into JSON: the key that holds an element's text, per element path (default
// "content"), and the element paths that always become arrays.
public final class ConversionOptions {
    public final HashMap<String, String> contentKeys = new HashMap<>();
    public final HashSet<String> arrayKeys = new HashSet<>();
}
