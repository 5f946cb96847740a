package net.telrario.officereader.repository;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// A callback that does nothing.
public final class LocalFileRepository$readItems$1 implements Function0 {
    /**
     * Shared single instance; invoke always returns Unit.
     */
    public static final LocalFileRepository$readItems$1 INSTANCE = new LocalFileRepository$readItems$1();

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
