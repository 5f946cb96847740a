package net.telrario.officereader.repository;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// A callback that does nothing.
public final class NoOpFunction implements Function0 {
    /**
     * Shared single instance; invoke always returns Unit.
     */
    public static final NoOpFunction INSTANCE = new NoOpFunction();

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
