// Thrown when the heap lacks headroom for laying out another Word page; one shared instance, without a stack trace.
package net.telrario.office.wp.view;

final class LayoutMemoryException extends RuntimeException {
    static final LayoutMemoryException INSTANCE = new LayoutMemoryException();

    private LayoutMemoryException() {
        super("Not enough memory to lay out the page", null, false, false);
    }
}
