package net.telrario.officereader.converters;

import com.cloudmersive.client.invoker.ApiClient;
import com.cloudmersive.client.invoker.Configuration;
import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import android.app.Activity;

import java.io.File;
import java.util.concurrent.CancellationException;

import unnamed.ErrorLogger;
import unnamed.OdsFileResolver;

// Runs a conversion through the docs API and writes the result to the output file. The conversion
// job runs it off the main thread; cancellationCheck throws once that job is cancelled.
public final class DocsApiConvertCoroutine {
    public final String apiKey;
    public final DocsApiConverter converter;
    public final Runnable cancellationCheck;

    public DocsApiConvertCoroutine(DocsApiConverter converter, String apiKey, Runnable cancellationCheck) {
        this.apiKey = apiKey;
        this.converter = converter;
        this.cancellationCheck = cancellationCheck;
    }

    /**
     * Returns true only after the output file is written. It returns false for a null result, a
     * missing ODS source path or activity, or a logged error.
     */
    public final boolean convert() {
        DocsApiConverter converter = this.converter;
        boolean converted = false;
        try {
            // configures the shared API client
            ApiClient client = Configuration.getDefaultApiClient();
            client.setReadTimeout(300000);
            // The shared client timeout is set above to 300000 ms (five minutes). The "Apikey"
            // entry must already exist in the client's authentications.
            ((ApiKeyAuth) client.getAuthentication("Apikey")).setApiKey(apiKey);

            // The job is checked before the network read and again before writing, so a
            // cancelled job stops without leaving output.
            cancellationCheck.run();
            byte[] resultBytes = DocsApiConverter.read(converter);
            if (resultBytes == null) {
                return false;
            }

            cancellationCheck.run();
            File outputFile;
            // An ODS source writes to a path resolved from odsOutputDirectory and the source file.
            // Other sources use the preset destFilePath.
            if (DocsApiConverter.isOdsSource(converter)) {
                String srcFilePath = converter.srcFilePath;
                // A missing source path or activity returns false before anything is written.
                if (srcFilePath == null) {
                    return false;
                }
                Activity activity = converter.activity;
                if (activity == null) {
                    return false;
                }
                outputFile = OdsFileResolver.resolve(DocsApiConverter.Companion.odsOutputDirectory(activity), new File(srcFilePath));
            } else {
                outputFile = new File(converter.destFilePath);
            }

            AtomicConversionOutput.writeBinary(outputFile, cancellationCheck, out -> out.write(resultBytes));

            // an ODS source gets its output path only after the conversion
            if (DocsApiConverter.isOdsSource(converter)) {
                converter.destFilePath = outputFile.getAbsolutePath();
            }
            if (!DocsApiConverter.isOdsSource(converter)) {
                outputFile.getCanonicalPath();
            }
            converted = true;
        } catch (CancellationException e) {
            throw e;
        } catch (Exception e) {
            // Errors for ODS sources are dropped without a warning. Either way the result is
            // false.
            if (!DocsApiConverter.isOdsSource(converter)) {
                ErrorLogger.logWarning(e);
            }
        }
        return converted;
    }
}
