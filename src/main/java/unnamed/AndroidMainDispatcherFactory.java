/*
 * Implements the coroutines library's MainDispatcherFactory interface with no members of its own.
 */
package unnamed;

import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class AndroidMainDispatcherFactory implements MainDispatcherFactory {}
