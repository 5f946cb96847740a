/*
 * Checks a requested allocation against a memory budget. If the current thread has set a budget in
 * SAFE_REQUESTED_HEAP_BYTES, that budget is used; otherwise the shared DocumentReadMemoryGuard
 * decides. Any failure surfaces as EditorMemoryException.
 */
package net.telrario.officereader.services.officeedit;

import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.xml.sax.SAXException;

public abstract class EditorMemoryChecks
{
    public static final DocumentReadMemoryGuard DOCUMENT_MEMORY_GUARD = new DocumentReadMemoryGuard();
    /** Heap budget for the current thread; when unset the shared guard is asked instead. */
    public static final ThreadLocal SAFE_REQUESTED_HEAP_BYTES = new ThreadLocal();

    /**
     * Wraps a budget failure in SAXException so it can be raised from inside XML parsing.
     */
    public static void checkParserBudget( final long reserveBytes )
        throws SAXException
    {
        try
        {
            checkBudget(reserveBytes);
        }
        catch ( final OfficeEditorDocumentStore.EditorMemoryException exception )
        {
            throw new SAXException(exception);
        }
    }

    /**
     * A negative request always fails. With a thread budget, the request must not exceed that
     * budget minus DocumentReadMemoryGuard.defaultReserveBytes().
     */
    public static void checkBudget( final long reserveBytes )
        throws OfficeEditorDocumentStore.EditorMemoryException
    {
        final Long budget = (Long)SAFE_REQUESTED_HEAP_BYTES.get();
        if ( reserveBytes < 0 )
            throw new OfficeEditorDocumentStore.EditorMemoryException();
        if ( budget != null )
        {
            if ( reserveBytes > budget.longValue() - DocumentReadMemoryGuard.defaultReserveBytes() )
                throw new OfficeEditorDocumentStore.EditorMemoryException();
            return;
        }
        try
        {
            DOCUMENT_MEMORY_GUARD.checkAllocation(reserveBytes);
        }
        catch ( final DocumentMemoryGuardException exception )
        {
            throw new OfficeEditorDocumentStore.EditorMemoryException();
        }
    }

}
