/*
 * BaseList subtype marked RandomAccess that always passes false upward.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class RandomAccessBase2 extends AbstractListBase implements RandomAccess{

    protected RandomAccessBase2(){
        super(false);
    }
}
