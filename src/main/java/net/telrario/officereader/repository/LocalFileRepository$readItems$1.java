package net.telrario.officereader.repository;

import unnamed.by6;
import unnamed.kx2;

// A callback that does nothing.
public final class LocalFileRepository$readItems$1 implements kx2 {
    /**
     * Shared single instance; invoke always returns by6.a.
     */
    public static final LocalFileRepository$readItems$1 INSTANCE = new LocalFileRepository$readItems$1();

    @Override
    public Object invoke() {
        return by6.a;
    }
}
