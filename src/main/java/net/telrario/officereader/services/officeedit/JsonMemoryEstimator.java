/*
 * Estimates the serialized text length of a JSON tree by walking objects, arrays and strings
 * recursively and summing into `size`. While walking, it checks the memory budget every 4096
 * nodes, asking for room proportional to the running estimate.
 */
package net.telrario.officereader.services.officeedit;

import java.util.IdentityHashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Estimate retained memory for a JSON object/array/string/number node. */
public final class JsonMemoryEstimator
{
    /**
     * Keyed by identity, so equal strings held in different instances are measured separately. The
     * cache holds at most 256 entries before it is cleared.
     */
    public final IdentityHashMap stringSizeCache = new IdentityHashMap();
    public long size;
    public int nodeCount;

    public final long measureString( final String value )
    {
        final Long cachedSize = (Long)stringSizeCache.get(value);
        if ( cachedSize != null )
            return cachedSize.longValue();

        long result = 2;
        for ( int index = 0; index < value.length(); index++ )
        {
            final char character = value.charAt(index);
            result += character < ' ' || character == 0x2028 || character == 0x2029 ? 6 : character == '"' || character == '\\' || character == '/' ? 2 : 1;
        }

        // Once the cache is half full, only long strings are still cached.
        if ( stringSizeCache.size() < 128 || value.length() > 256 )
        {
            if ( stringSizeCache.size() >= 256 )
                stringSizeCache.clear();
            stringSizeCache.put(value, Long.valueOf(result));
        }

        return result;
    }

    public final void measure( final Object value )
        throws OfficeEditorDocumentStore.EditorMemoryException
    {
        if ( value instanceof JSONObject )
        {
            final JSONObject object = (JSONObject)value;
            // The two braces are counted here; each key then adds 2 more for its colon and
            // separator.
            size += 2;
            final Iterator keys = object.keys();
            while ( keys.hasNext() )
            {
                final String key = (String)keys.next();
                size += 2 + measureString(key);
                measure(object.opt(key));
            }
        }
        else if ( value instanceof JSONArray )
        {
            final JSONArray array = (JSONArray)value;
            // Counts the two brackets plus one separator for each element.
            size += 2 + array.length();
            for ( int index = 0; index < array.length(); index++ )
                measure(array.opt(index));
        }
        else if ( value instanceof String )
            size += measureString((String)value);
        else
            size += value instanceof Number ? 24 : 5;
        // Check the memory budget every 4096 nodes.
        if ( ++nodeCount % 4096 == 0 )
            EditorMemoryChecks.checkBudget(131072 + (size << 3));
    }
}
