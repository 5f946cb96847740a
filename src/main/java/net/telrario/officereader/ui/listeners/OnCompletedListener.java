/*
 * Callback that reports whether an operation finished successfully.
 */
package net.telrario.officereader.ui.listeners;

public interface OnCompletedListener {
	void completed(boolean isSuccess);
}
