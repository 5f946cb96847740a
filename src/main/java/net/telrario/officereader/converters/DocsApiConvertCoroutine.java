package net.telrario.officereader.converters;

import com.cloudmersive.client.invoker.ApiClient;
import com.cloudmersive.client.invoker.Configuration;
import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import android.app.Activity;

import java.io.File;
import java.util.concurrent.CancellationException;

import unnamed.BinaryContent;
import unnamed.Block;
import unnamed.Continuation;
import unnamed.ErrorLogger;
import unnamed.OdsFileResolver;
import unnamed.ResourceScope;
import unnamed.ResultHandler;
import unnamed.ScopeGuard;
import unnamed.ScopeHolder;
import unnamed.SuspendLambdaBase;
import unnamed.Unit;
import unnamed.WriteListener;

// Runs a conversion through the docs API and writes the result to the output file.
public final class DocsApiConvertCoroutine extends SuspendLambdaBase implements Block {
    public Object scope;
    public final String apiKey;
    public final DocsApiConverter converter;

    public DocsApiConvertCoroutine(DocsApiConverter converter, String apiKey, Continuation completion) {
        super(2, completion);
        this.apiKey = apiKey;
        this.converter = converter;
    }

    /**
     * Copies the converter and key into a new instance and attaches the scope. invoke() relies on
     * this before running the body.
     */
    @Override
    public final Continuation create(Continuation completion, Object scope) {
        DocsApiConvertCoroutine coroutine = new DocsApiConvertCoroutine(converter, apiKey, completion);
        coroutine.scope = scope;
        return coroutine;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ScopeHolder holder = (ScopeHolder) scope;
        return ((DocsApiConvertCoroutine) create((Continuation) completion, holder)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Returns true only after the output file is written. It returns false for a null result, a
     * missing ODS source path or activity, or a logged error.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        DocsApiConverter converter = this.converter;
        ScopeHolder coroutineScope = (ScopeHolder) this.scope;
        ResultHandler.throwOnFailure(result);
        boolean converted = false;
        try {
            // configures the shared API client
            ApiClient client = Configuration.getDefaultApiClient();
            client.setReadTimeout(300000);
            // The shared client timeout is set above to 300000 ms (five minutes). The "Apikey"
            // entry must already exist in the client's authentications.
            ((ApiKeyAuth) client.getAuthentication("Apikey")).setApiKey(apiKey);

            // The scope is checked before the network read and again before writing, so a
            // cancelled scope stops without leaving output.
            ScopeGuard.ensureActive(coroutineScope.getContext());
            byte[] resultBytes = DocsApiConverter.read(converter);
            if (resultBytes == null) {
                return Boolean.FALSE;
            }

            ScopeGuard.ensureActive(coroutineScope.getContext());
            File outputFile;
            // An ODS source writes to a path resolved from odsOutputDirectory and the source file.
            // Other sources use the preset destFilePath.
            if (DocsApiConverter.isOdsSource(converter)) {
                String srcFilePath = converter.srcFilePath;
                // A missing source path or activity returns false before anything is written.
                if (srcFilePath == null) {
                    return Boolean.FALSE;
                }
                Activity activity = converter.activity;
                if (activity == null) {
                    return Boolean.FALSE;
                }
                outputFile = OdsFileResolver.resolve(DocsApiConverter.Companion.odsOutputDirectory(activity), new File(srcFilePath));
            } else {
                outputFile = new File(converter.destFilePath);
            }

            ResourceScope context = coroutineScope.getContext();
            AtomicConversionOutput.writeBinary(outputFile, new WriteListener(context, (byte) 0), new BinaryContent((byte) 2, resultBytes));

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
