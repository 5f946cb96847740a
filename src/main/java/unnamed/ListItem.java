/* Marker interface of a list item handed to item click listeners; declares nothing. */
package unnamed;

public interface ListItem {
}
