package unnamed;

// Joins a base name, a separator and an extension into one file name.
public final class FileNameJoiner {

    public static String join(String name, String separator, String extension) {
        return name + separator + extension;
    }
}
