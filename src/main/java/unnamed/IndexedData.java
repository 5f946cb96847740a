/*
 * Serializable pair of an integer position and a byte array; next() returns a new pair one
 * position further holding the same array reference.
 */
package unnamed;

import java.io.Serializable;

public final class IndexedData implements Serializable {
    private static final long serialVersionUID = 1;
    public final int index;
    public final byte[] data;

    public IndexedData(int index, byte[] buffer){
        this.index = index;
        this.data = buffer;
    }

    public final IndexedData next(){
        return new IndexedData(index + 1, data);
    }

}
