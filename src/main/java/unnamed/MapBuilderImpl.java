/*
 * Wrapper that edits the map reached through vz0.Y on the vz0 message held in the inherited field
 * b. Every mutating method follows one order: call d$4, then, if Y(message).d() is false, store
 * Y(message).f() back through Z, and only then apply the edit to Y(message).
 */
package unnamed;

import dramerex.z11$a;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class MapBuilderImpl extends z11$a
{

    public final void removeEntry(String s)
    {
        // A null key throws NullPointerException before any state is touched; putEntry checks the
        // same way, but putAllEntries does not.
        Objects.requireNonNull(s);
        d$4();
        dramerex.vz0 message = (dramerex.vz0)this.b;
        if(!dramerex.vz0.Y(message).d())
            dramerex.vz0.Z(message, dramerex.vz0.Y(message).f());
        dramerex.vz0.Y(message).remove(s);
    }

    public final void putEntry(String s, dramerex.w9 mapvalue)
    {
        Objects.requireNonNull(s);
        d$4();
        dramerex.vz0 message = (dramerex.vz0)this.b;
        if(!dramerex.vz0.Y(message).d())
            dramerex.vz0.Z(message, dramerex.vz0.Y(message).f());
        dramerex.vz0.Y(message).put(s, mapvalue);
    }

    public final void putAllEntries(Map map)
    {
        d$4();
        dramerex.vz0 message = (dramerex.vz0)this.b;
        if(!dramerex.vz0.Y(message).d())
            dramerex.vz0.Z(message, dramerex.vz0.Y(message).f());
        dramerex.vz0.Y(message).putAll(map);
    }

    public final Map asUnmodifiableMap()
    {
        // Returns a read-only view over the live map, so later edits made through this builder
        // show through it.
        return Collections.unmodifiableMap(Collections.unmodifiableMap(dramerex.vz0.Y((dramerex.vz0)b)));
    }

    public MapBuilderImpl(dramerex.z11 source)
    {
        super(source);
    }
}
