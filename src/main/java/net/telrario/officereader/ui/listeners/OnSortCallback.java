/*
 * Callback that receives a chosen sort option index.
 */
package net.telrario.officereader.ui.listeners;

public interface OnSortCallback {

	  public void onSort(int sortOption);
}
