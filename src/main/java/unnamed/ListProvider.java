/*
 * Declares hasList alongside getList, which returns an ObjectList.
 */
package unnamed;

public interface ListProvider
{
    boolean hasList();
    
    ObjectList getList();
}
