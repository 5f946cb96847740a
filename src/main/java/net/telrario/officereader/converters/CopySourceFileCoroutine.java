/*
 * A coroutine lambda that copies a source file through a StructuredTextConverter into "Office
 * Reader/Converted Files" on external storage. It returns the destination File, or null when the
 * destination resolves to the source itself. invoke builds a fresh instance with the scope through
 * create and then runs invokeSuspend. A listener made from the dispatcher in the scope's context
 * drives the write.
 */
package net.telrario.officereader.converters;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;

import unnamed.Block;
import unnamed.ByteCodec;
import unnamed.CloseHelper;
import unnamed.ContextElement;
import unnamed.Continuation;
import unnamed.DispatchWrapper;
import unnamed.DispatcherRef;
import unnamed.Equality;
import unnamed.Log2;
import unnamed.ResultCallback;
import unnamed.ResultHandler;
import unnamed.ScopeHolder;
import unnamed.StringConcat;
import unnamed.SuspendLambdaBase;
import unnamed.Unit;

// Copies the source file through the converter into the converted files folder.
public final class CopySourceFileCoroutine extends SuspendLambdaBase implements Block {
    /**
     * Set by create before invokeSuspend reads it as a ScopeHolder.
     */
    public Object scope;
    public final StructuredTextConverter converter;
    public final String srcFilePath;

    public CopySourceFileCoroutine(StructuredTextConverter converter, String srcFilePath, Continuation completion) {
        // The 2 matches the two arguments invoke receives: the scope and the continuation.
        super(2, completion);
        this.converter = converter;
        this.srcFilePath = srcFilePath;
    }

    @Override
    public final Continuation create(Continuation completion, Object scope) {
        CopySourceFileCoroutine coroutine = new CopySourceFileCoroutine(converter, srcFilePath, completion);
        coroutine.scope = scope;
        return coroutine;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ScopeHolder holder = (ScopeHolder) scope;
        // Each invocation runs on a new instance, so scope is never shared between runs.
        return ((CopySourceFileCoroutine) create((Continuation) completion, holder)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ScopeHolder coroutineScope = (ScopeHolder) this.scope;
            // If the coroutine is resumed with a failure, this rethrows it before any file work
            // starts.
            ResultHandler.throwOnFailure(result);
            // The dispatcher from the scope's context is wrapped into the listener used for the
            // write.
            ContextElement element = coroutineScope.getContext().get(ByteCodec.KEY);
            DispatcherRef dispatcher = (DispatcherRef) element;
            DispatchWrapper listener = new DispatchWrapper(dispatcher, (byte) 1);

            StructuredTextConverter converter = this.converter;
            // The file name comes from converter.getDestFileName with its output extension. The
            // path is made canonical so it can be compared with the source path below.
            File destination = new File(Environment.getExternalStorageDirectory(),
                    StringConcat.concat("/Office Reader/Converted Files/", converter.getDestFileName(converter.outputExtension))).getCanonicalFile();
            String srcPath = this.srcFilePath;
            // Canonical paths catch a source that already sits at the destination, which would
            // otherwise be opened for reading and written at once.
            if (!Equality.isSame(destination, new File(srcPath).getCanonicalFile())) {
                FileInputStream sourceStream = new FileInputStream(new File(srcPath));
                Closeable input = new BufferedInputStream(sourceStream, 8192);
                try {
                    AtomicConversionOutput.write(destination, listener, new ResultCallback(converter, input, listener, (byte) 15));
                } catch (Throwable thrown) {
                    try {
                        throw thrown;
                    } finally {
                        CloseHelper.closeFinally(input, thrown);
                    }
                }
                input.close();
                return destination;
            }
            Log2.warn("Source and destination are identical");
            return null;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as IOException from getCanonicalFile without
            // wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
