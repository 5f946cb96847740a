/*
 * Callback that receives a model along with a code, FUNC_RENAME (1) or FUNC_REMOVE (2), saying
 * what happened to it.
 */
package net.telrario.officereader.ui.listeners;

import net.telrario.officereader.model.AbsModel;

public interface OnUpdateListener {

	static final int FUNC_RENAME = 1;
	static final int FUNC_REMOVE = 2;

	public void onUpdated(int func, AbsModel model);
}
