// Build step: rewrites AARs built on the pre-AndroidX support library (material-dialogs 0.9.6.0 and its
// materialprogressbar) in place, so that their classes and layouts name AndroidX, with Jetifier's default mapping
// (jetifier-processor, served). Usage: java -cp JETIFIER_CLASSPATH scripts/Jetify.java A.aar...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages,
        // stripSignatures, dataBindingVersion
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        for (String aar : args) {
            File out = new File(aar + ".androidx");
            processor.transform2(Set.of(new FileMapping(new File(aar), out)), true, false);
            Files.move(out.toPath(), new File(aar).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
