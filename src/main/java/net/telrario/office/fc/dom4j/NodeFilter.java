/*
 * Declares a single test that decides whether a given node is selected.
 */
package net.telrario.office.fc.dom4j;

/** Selects nodes. */
public interface NodeFilter {
    boolean matches(Node node);
}
