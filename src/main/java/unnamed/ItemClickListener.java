/*
 * Callback that receives the clicked list item view and its position.
 */
package unnamed;

public interface ItemClickListener {
	void onItemClick(ListItem view, int pos);
}
