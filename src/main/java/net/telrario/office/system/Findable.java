/*
 * Declares search over displayed content: find a string, step forward or backward, reset results,
 * report page index, dispose.
 */
package net.telrario.office.system;

public interface Findable {
    public abstract void resetSearchResult();
    public abstract boolean find(String str);
    public abstract boolean findForward();
    public abstract boolean findBackward();

    public abstract int getPageIndex();

    public abstract void dispose();
}
