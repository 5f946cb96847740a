/*
 * Holds a shared logger and byte codec. On class load, if the default shared config entry has a
 * listener, its update is called with its own target and null.
 */
package unnamed;

import java.util.logging.Logger;

public abstract class ConstantsHolder
{
    public static final Logger LOGGER=Logger.getLogger(ConstantsHolder.class.getName());
    public static final ByteCodec codec=new ByteCodec((byte)16);

    static
    {
        ConfigEntry entry=SharedConfig.defaultEntry;
        if (entry.listener!=null)
        {
            entry.update(entry.target,null);
        }
    }
}
