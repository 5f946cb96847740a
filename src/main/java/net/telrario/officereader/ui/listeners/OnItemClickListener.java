/*
 * Callback that receives the position of a clicked item.
 */
package net.telrario.officereader.ui.listeners;

public interface OnItemClickListener {

	public void clicked(int position);

}
