/*
 * Appends each accepted element to the tail of a shared LinkedList. Tag 0 casts the element to
 * File, and any other tag casts it to SevenZMethodConfiguration.
 */
package unnamed;

import java.io.File;
import java.util.LinkedList;
import java.util.function.Consumer;

import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;

public final class TaggedListConsumer implements Consumer {
    public final byte tag;
    public final LinkedList list;

    public TaggedListConsumer(LinkedList linkedList, byte tag) {
        this.tag = tag;
        this.list = linkedList;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.tag) {
            case 0:
                // add and addLast both append at the tail; an element of the wrong type fails the
                // cast with ClassCastException before anything is added.
                this.list.add((File) obj);
                break;
            default:
                this.list.addLast((SevenZMethodConfiguration) obj);
                break;
        }
    }
}
