/*
 * Fans each incoming event out to every name-and-listener entry of the map held in the inherited
 * field b. Each method builds, per entry, a d3 or b3 that holds the name, the listener, the event
 * value if there is one, and a byte tag. It passes that to dramerex.f34.a together with the
 * inherited field a and the value 3. The methods return by6.a, and j returns nothing. None of them
 * waits on what it passed on.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

public final class MapEntryDispatcher extends dramerex.hs0 implements DispatchTarget, SessionListener
{
    public MapEntryDispatcher(final DispatchScope scope, final Map map, final dramerex.yj3 yj3) {
        super(scope, map, yj3);
    }
    
    @Override
    public final Object a(final Session session, final Continuation2 continuation) {
        // Keys must be Strings and values SessionListeners. A mismatched entry throws
        // ClassCastException partway through, after earlier entries have already been passed on.
        // An empty map passes nothing on.
        for (final Map.Entry entry : (Set<Map.Entry>) ((Map)this.b).entrySet()) {
            final String s = (String)entry.getKey();
            final SessionListener listener = (SessionListener)entry.getValue();
            // Tag 23 marks a session event. The other methods use 14 for ik3, 19 for a map, and 17
            // or 19 with b3 when there is no event value.
            final dramerex.d3 d3 = new dramerex.d3(s, listener, null, session, (byte)23);
            dramerex.f34.a(this.a, null, d3, 3);
        }
        return by6.a;
    }
    
    @Override
    public final Object a(final dramerex.ik3 ik3, final Continuation2 continuation) {
        for (final Map.Entry entry : (Set<Map.Entry>) ((Map)this.b).entrySet()) {
            final String s = (String)entry.getKey();
            final SessionListener listener = (SessionListener)entry.getValue();
            final dramerex.d3 d3 = new dramerex.d3(s, listener, null, ik3, (byte)14);
            dramerex.f34.a(this.a, null, d3, 3);
        }
        return by6.a;
    }
    
    @Override
    public final Object b(final Map map, final ContinuationHandle continuation) {
        for (final Map.Entry entry : (Set<Map.Entry>) ((Map)this.b).entrySet()) {
            final String s = (String)entry.getKey();
            final SessionListener listener = (SessionListener)entry.getValue();
            final dramerex.d3 d3 = new dramerex.d3(s, listener, null, map, (byte)19);
            dramerex.f34.a(this.a, null, d3, 3);
        }
        return by6.a;
    }
    
    @Override
    public final Object c(final Continuation2 continuation) {
        for (final Map.Entry entry : (Set<Map.Entry>) ((Map)this.b).entrySet()) {
            final String s = (String)entry.getKey();
            final SessionListener listener = (SessionListener)entry.getValue();
            // No event value exists here, so b3 carries only the name and the listener.
            dramerex.f34.a(this.a, null, new dramerex.b3(s, listener, null, (byte)17), 3);
        }
        return by6.a;
    }
    
    @Override
    public final void j() {
        // Same fan-out as c, but with tag 19 and no return value.
        for (final Map.Entry entry : (Set<Map.Entry>) ((Map)this.b).entrySet()) {
            final String s = (String)entry.getKey();
            final SessionListener listener = (SessionListener)entry.getValue();
            dramerex.f34.a(this.a, null, new dramerex.b3(s, listener, null, (byte)19), 3);
        }
    }
}
