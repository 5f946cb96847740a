package unnamed;

import java.util.ArrayList;

/**
 * Ring node whose links start out pointing at itself.
 */
public final class ChainNode
{
    public final ChainOwner owner;
    /**
     * A lone node links to itself, forming a one-element ring.
     */
    public ChainNode prev = this;
    public ChainNode next = this;
    public ArrayList items;

    public ChainNode(ChainOwner owner)
    {
        this.owner = owner;
    }
}
