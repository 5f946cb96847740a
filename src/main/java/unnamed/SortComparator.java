/*
 * Comparator whose rule is picked by the kind byte among 28 numbered cases and a default, each
 * case casting its arguments to the type it expects. DEFAULT_ORDER uses kind 0, which treats any
 * two non-null values as equal, and SECONDARY_ORDER uses 28, which reaches the default rule
 * ordering Element2 values by key, then by sortValue.
 */
package unnamed;

import android.view.View;

import java.util.Comparator;
import java.util.Map;

public final class SortComparator implements Comparator
{
	public final byte kind;

	public SortComparator(byte kind)
	{
		this.kind = kind;
	}

	public static final SortComparator DEFAULT_ORDER = new SortComparator((byte) 0);
	public static final SortComparator SECONDARY_ORDER = new SortComparator((byte) 28);

	@Override
	public int compare(Object param1, Object param2)
	{
		switch (kind)
		{
			case 0:
				{
					// The getClass calls only dereference both arguments, so a null throws;
					// otherwise the result is always 0.
					ObjectHolder7 first = (ObjectHolder7) param1;
					((ObjectHolder7) param2).getClass();
					first.getClass();
					return 0;
				}
			case 1:
				{
					// Masking with 0xDF clears bit 5, so 'a' (0x61) and 'A' (0x41) match; later
					// bytes compare unsigned, and arrays equal over the shorter length compare as
					// equal.
					byte[] first = ((ByteArrayOrigin) param1).bytes;
					byte[] second = ((ByteArrayOrigin) param2).bytes;
					// The first byte is compared ignoring ASCII case
					int firstHead = first[0] & 0xDF;
					int secondHead = second[0] & 0xDF;
					if (firstHead != secondHead)
						return firstHead < secondHead ? -1 : 1;

					int last = Math.min(first.length, second.length) - 1;
					for (int i = 1; i < last; i++)
					{
						if (first[i] != second[i])
							return (first[i] & 0xFF) < (second[i] & 0xFF) ? -1 : 1;
					}

					int firstTail = first[last] & 0xFF;
					int secondTail = second[last] & 0xFF;
					if (firstTail < secondTail)
						return -1;
					return firstTail > secondTail ? 1 : 0;
				}
			case 2:
				// Ascending by the first element, computed by subtraction.
				return ((int[]) param1)[0] - ((int[]) param2)[0];
			case 3:
				{
					// Identical references, including two nulls, are equal and a null sorts first;
					// otherwise bytes compare unsigned, e.g. 0x80 after 0x7F, and a shorter prefix
					// comes first.
					byte[] param1Val = ByteArrayUtil.toBytes(param1);
					byte[] param2Val = ByteArrayUtil.toBytes(param2);
					if (param1Val == param2Val)
						return 0;
					if (param1Val == null)
						return -1;
					if (param2Val == null)
						return 1;

					for (int i = 0, minLen = Math.min(param1Val.length, param2Val.length); i < minLen; i++)
					{
						int b1 = param1Val[i] & 0xFF;
						int b2 = param2Val[i] & 0xFF;
						if (b1 < b2)
							return -1;
						else if (b1 > b2)
							return 1;
					}

					if (param1Val.length < param2Val.length)
						return -1;
					else if (param1Val.length > param2Val.length)
						return 1;
					else
						return 0;
				}
			case 4:
				{
					int first = ((PageTile) param1).index;
					// Ascending by index, compared without subtraction.
					int second = ((PageTile) param2).index;
					if (first == second)
						return 0;
					return first < second ? -1 : 1;
				}
			case 5:
				{
					// Views with the higher elevation come first
					float firstZ = ((View) param1).getZ();
					float secondZ = ((View) param2).getZ();
					if (firstZ > secondZ)
						return -1;
					if (firstZ < secondZ)
						return 1;
					return 0;
				}
			case 6:
				{
					String initial = (String) param1;
					String highlighted = (String) param2;
					// Shorter strings first, equal lengths lexicographically, e.g. "b" before
					// "ab".
					return initial.length() == highlighted.length() ? initial.compareTo(highlighted) : initial.length() - highlighted.length();
				}
			case 7:
				return ((RankedItem) param1).priority - ((RankedItem) param2).priority;
			case 8:
				{
					ItemPosition aItemInfo = (ItemPosition) param1;
					ItemPosition bItemInfo = (ItemPosition) param2;

					final boolean aHasRecyclerView = aItemInfo.recyclerView != null;
					final boolean bHasRecyclerView = bItemInfo.recyclerView != null;
					// Items with a RecyclerView come first, then urgent ones, then higher
					// priority, then smaller distance.
					if (aHasRecyclerView != bHasRecyclerView)
						return aHasRecyclerView ? -1 : 1;
					else if (aItemInfo.urgent != bItemInfo.urgent)
						return aItemInfo.urgent ? -1 : 1;
					else if (bItemInfo.priority - aItemInfo.priority != 0)
						return bItemInfo.priority - aItemInfo.priority;
					else if (aItemInfo.distance - bItemInfo.distance != 0)
						return aItemInfo.distance - bItemInfo.distance;
					else
						return 0;
				}
			case 9:
				{
					String first = (String) param1;
					String second = (String) param2;
					// Same reference or both null gives 0; a null sorts first, then
					// case-insensitive order applies.
					if (first == second)
						return 0;
					if (first == null)
						return -1;
					if (second == null)
						return 1;
					return String.CASE_INSENSITIVE_ORDER.compare(first, second);
				}
			case 10:
				return ((PriorityItem) param1).order - ((PriorityItem) param2).order;
			case 11:
				return StringComparison.compare((Integer) ((Map.Entry) param1).getKey(), (Integer) ((Map.Entry) param2).getKey());
			case 12:
				return StringComparison.compare((Integer) ((Map.Entry) param1).getKey(), (Integer) ((Map.Entry) param2).getKey());
			case 13:
				{
					Map.Entry first = (Map.Entry) param1;
					// Reversed operands put longer keys first.
					return ((String) ((Map.Entry) param2).getKey()).length() - ((String) first.getKey()).length();
				}
			case 14:
				return StringComparison.compare(((KeyBox) param1).key, ((KeyBox) param2).key);
			case 15:
				return StringComparison.compare(((NameBox) param1).name, ((NameBox) param2).name);
			case 16:
				return ((View) param1).getTop() - ((View) param2).getTop();
			case 17:
				return ((SizeHolder) param1).size - ((SizeHolder) param2).size;
			case 18:
				return Long.compare(((dramerex.q9) param1).w(), ((dramerex.q9) param2).w());
			case 19:
				// Compares the text "false" or "true" of each Boolean.
				return StringComparison.compare(String.valueOf(((Boolean) param1).booleanValue()), String.valueOf(((Boolean) param2).booleanValue()));
			case 20:
				// A null argument is passed as a null string rather than the text "null".
				return StringComparison.compare(param1 != null ? param1.toString() : null, param2 != null ? param2.toString() : null);
			case 21:
				// Arguments are swapped, giving descending order of e().
				return Double.compare(((dramerex.iy2) param2).a.a.e(), ((dramerex.iy2) param1).a.a.e());
			case 22:
				return StringComparison.compare(param1 != null ? param1.toString() : null, param2 != null ? param2.toString() : null);
			case 23:
				return StringComparison.compare(param1 != null ? param1.toString() : null, param2 != null ? param2.toString() : null);
			case 24:
				// String.valueOf turns a null key into "null", so it sorts as that text.
				return String.valueOf(((Map.Entry<?, ?>) param1).getKey()).compareTo(String.valueOf(((Map.Entry<?, ?>) param2).getKey()));
			case 25:
				return StringComparison.compare(((Map.Entry<String, ?>) param1).getKey(), ((Map.Entry<String, ?>) param2).getKey());
			case 26:
				// Longer strings first.
				return Integer.compare(((String) param2).length(), ((String) param1).length());
			case 27:
				return StringComparison.compare((String) ((Map.Entry) param1).getKey(), (String) ((Map.Entry) param2).getKey());
			default:
				{
					Element2 c2 = (Element2) param2;
					Element2 c1 = (Element2) param1;
					// Falls back to sortValue only when keys are equal; kind 28 and any unlisted
					// kind land here.
					if (!c1.key.equals(c2.key))
						return c1.key.compareTo(c2.key);
					else
						return Long.compare(c1.sortValue(), c2.sortValue());
				}
		}
	}
}
