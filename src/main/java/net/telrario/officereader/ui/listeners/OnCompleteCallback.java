/*
 * Callback that reports whether an operation finished successfully.
 */
package net.telrario.officereader.ui.listeners;

public interface OnCompleteCallback {

	void onComplete(boolean success);
}
