/*
 * Encodes an item according to the kind byte: kind 1 writes a map entry's key and then its value
 * to a ValueWriter under the KEY and VALUE fields.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements Encoder
{
	public final byte kind;

	public MapEntryEncoder(byte kind)
	{
		this.kind = kind;
	}

	@Override
	public void encode(final Object item, final Object encoder) throws IOException
	{
		switch (kind)
		{
			case 1:
			{
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) item;
				ValueWriter ve = (ValueWriter) encoder;
				ve.add(MapEntryFields.KEY, e.getKey());
				ve.add(MapEntryFields.VALUE, e.getValue());
				break;
			}
			// Kind 0 and any unknown kind reject every item.
			case 0:
			default:
			{
				throw new EncoderException("Couldn't find encoder for type "
						+ item.getClass().getCanonicalName());
			}
		}
	}
}
