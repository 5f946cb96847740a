package unnamed;

import java.io.File;

/** Where an ODS sheet converted to XLSX is written: the output folder, the sheet's name with .xlsx. */
public final class OdsFileResolver {
    public static File resolve(File directory, File source) {
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        return new File(directory, (dot > 0 ? name.substring(0, dot) : name) + ".xlsx");
    }
}
