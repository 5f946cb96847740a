/*
 * Static helpers over arrays: membership tests, deep equality that also handles primitive and
 * unsigned wrapper arrays, range copies, joining to strings, byte concatenation, sorting, and
 * conversion to lists and sets. The methods stand alone, except that copyObjectsWithDefaults
 * delegates to copyObjects and join formats each element through StringAppendUtils. Empty and
 * single-element inputs to listOf, intSetOf and setOf return shared empty instances or singletons
 * rather than new collections.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ArrayUtils extends ArrayUtilsBase {
	/**
	 * Linear scan: a null elem matches the first null slot, and any other elem is tested with
	 * elem.equals against each slot. The labelled block leaves i at the match index, or falls
	 * through to -1, so contains(null, {"a", null}) stops at i = 1 and returns true.
	 */
	public static boolean contains(Object elem, Object[] list) {
		int i;
		search: {
			if (elem == null) {
				int length = list.length;
				i = 0;
				while (i < length) {
					if (list[i] != null) {
						i++;
					} else {
						break search;
					}
				}
			} else {
				int length2 = list.length;
				for (i = 0; i < length2; ++i) {
					if (elem.equals(list[i])) {
						break search;
					}
				}
			}
			i = -1;
		}
		return i >= 0;
	}

	/**
	 * Two references to the same array, including both null, are equal; otherwise both must be
	 * non-null or reading length throws NullPointerException. Nested Object arrays recurse and
	 * primitive arrays use Arrays.equals. Mismatched kinds, such as an int[] against a long[],
	 * reach the final equals, which for arrays is identity and so returns false.
	 */
	public static boolean arraysDeepEquals(Object[] a, Object[] b) {
		if (a == b) {
			return true;
		}
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0, s = a.length; i < s; ++i) {
			Object o1 = a[i];
			Object o2 = b[i];

			if (o1 == o2) {
				continue;
			}

			if (o1 == null || o2 == null) {
				return false;
			}

			if (o1 instanceof Object[] && o2 instanceof Object[]) {
				if (! arraysDeepEquals((Object[]) o1, (Object[]) o2)) {
					return false;
				}
			} else if (o1 instanceof byte[] && o2 instanceof byte[]) {
				if (! Arrays.equals((byte[]) o1, (byte[]) o2)) {
					return false;
				}
			} else if (o1 instanceof short[] && o2 instanceof short[]) {
				if (! Arrays.equals((short[]) o1, (short[]) o2)) {
					return false;
				}
			} else if (o1 instanceof int[] && o2 instanceof int[]) {
				if (! Arrays.equals((int[]) o1, (int[]) o2)) {
					return false;
				}
			} else if (o1 instanceof long[] && o2 instanceof long[]) {
				if (! Arrays.equals((long[]) o1, (long[]) o2)) {
					return false;
				}
			} else if (o1 instanceof float[] && o2 instanceof float[]) {
				if (! Arrays.equals((float[]) o1, (float[]) o2)) {
					return false;
				}
			} else if (o1 instanceof double[] && o2 instanceof double[]) {
				if (! Arrays.equals((double[]) o1, (double[]) o2)) {
					return false;
				}
			} else if (o1 instanceof char[] && o2 instanceof char[]) {
				if (! Arrays.equals((char[]) o1, (char[]) o2)) {
					return false;
				}
			} else if (o1 instanceof boolean[] && o2 instanceof boolean[]) {
				if (! Arrays.equals((boolean[]) o1, (boolean[]) o2)) {
					return false;
				}
			} else if (o1 instanceof UnsignedByteArray && o2 instanceof UnsignedByteArray) {
				if (! Arrays.equals(((UnsignedByteArray) o1).storage, ((UnsignedByteArray) o2).storage)) {
					return false;
				}
			} else if (o1 instanceof UnsignedShortArray && o2 instanceof UnsignedShortArray) {
				if (! Arrays.equals(((UnsignedShortArray) o1).storage, ((UnsignedShortArray) o2).storage)) {
					return false;
				}
			} else if (o1 instanceof UnsignedIntArray && o2 instanceof UnsignedIntArray) {
				if (! Arrays.equals(((UnsignedIntArray) o1).storage, ((UnsignedIntArray) o2).storage)) {
					return false;
				}
			} else if (o1 instanceof UnsignedLongArray && o2 instanceof UnsignedLongArray) {
				if (! Arrays.equals(((UnsignedLongArray) o1).storage, ((UnsignedLongArray) o2).storage)) {
					return false;
				}
			} else if (! o1.equals(o2)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The getClass calls throw NullPointerException on a null array before any copying. end -
	 * start elements go to dest at destOff, and an end below start makes arraycopy throw
	 * IndexOutOfBoundsException. The three copy methods take their parameters in different orders.
	 */
	public static void copyInts(int destOff, int start, int end, int[] src, int[] dest) {
		src.getClass();
		dest.getClass();
		System.arraycopy(src, start, dest, destOff, end - start);
	}

	public static void copyObjects(int destOff, int start, Object[] src, int end, Object[] dest) {
		src.getClass();
		dest.getClass();
		System.arraycopy(src, start, dest, destOff, end - start);
	}

	public static void copyBytes(byte[] src, int destOff, int start, byte[] dest, int end) {
		src.getClass();
		dest.getClass();
		System.arraycopy(src, start, dest, destOff, end - start);
	}
	
	public static void copyObjectsWithDefaults(int start, int end, Object[] src, int flags, Object[] dest) {
		// Flag bit 4 replaces start with 0 and bit 8 replaces end with src.length, and the copy
		// always lands at dest index 0. With flags 12 all of src is copied, so dest must be at
		// least as long.
		copyObjects(0, (flags & 4) != 0 ? 0 : start, src, ((flags & 8) != 0) ? src.length : end, dest);
	}

	public static final void fill(Object[] array, Object value, int fromIndex, int toIndex) {
		array.getClass();
		Arrays.fill(array, fromIndex, toIndex, value);
	}

	public static ArrayList nonNullList(Object[] enumerated) {
		enumerated.getClass();
		ArrayList destination = new ArrayList();

		for (Object element : enumerated) {
			if (element != null) {
				destination.add(element);
			}
		}

		return destination;
	}

	/**
	 * Prefix and postfix are empty, so only the delimiter is added, before every element but the
	 * first. Each element is formatted by StringAppendUtils.appendElement with a null third
	 * argument.
	 */
	public static String join(String delimiter, Object[] elements) {
		CharSequence prefix = "";
		CharSequence postfix = "";
		StringBuilder result = new StringBuilder();
		result.append(prefix);
		int index = 0;

		for (Object element : elements) {
			if (++index > 1) {
				result.append(delimiter);
			}

			StringAppendUtils.appendElement(result, element, null);
		}

		result.append(postfix);
		return result.toString();
	}

	/**
	 * Bit 0x2 drops the opening bracket, 0x4 drops the closing one and 0x20 ignores transform.
	 * Without a transform each byte is appended as a signed decimal, so {1, -2} with delimiter ","
	 * and flags 0 gives "[1,-2]". With a transform, its result must be a CharSequence or the cast
	 * throws.
	 */
	public static String bytesToString(byte[] bytes, String delimeter, ThrowableHandler transform, int flags) throws IOException {
		String prefixString = "[";
		if ((flags & 0x2) != 0) {
			prefixString = "";
		}

		String postfixString = "]";
		if ((flags & 0x4) != 0) {
			postfixString = "";
		}

		if ((flags & 0x20) != 0) {
			transform = null;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(prefixString);
		int i = 0;

		for( byte b : bytes) {
			if (++i > 1) {
				sb.append(delimeter);
			}

			if (transform != null) {
				sb.append((CharSequence) transform.invoke(Byte.valueOf(b)));
			} else {
				sb.append(b);
			}
		}

		sb.append(postfixString);
		return sb.toString();
	}

	public static byte[] concatBytes(byte[] a, byte[] b) {
        int n1 = a.length;
        int n2 = b.length;
        // A combined length above Integer.MAX_VALUE wraps to a negative value and makes copyOf
        // throw NegativeArraySizeException.
        int n3 = n1 + n2;
        byte[] t = Arrays.copyOf(a, n3);
		// copyOf has kept a and zero-padded up to n3, and b now fills the tail, so inputs of
		// lengths 2 and 3 give a new 5-byte array.
		System.arraycopy(b, 0, t, n1, n2);
		return t;
	}

	/**
	 * Sorts in place by natural ordering, so the elements must be mutually Comparable; arrays of
	 * length 0 or 1 are left untouched.
	 */
	public static final void sortArray(Object[] array) {
		array.getClass();
		if (array.length > 1) {
			Arrays.sort(array);
		}
	}
	
	/**
	 * Arrays of two or more elements are copied first, so later writes to input do not show in the
	 * returned fixed-size list.
	 */
	public static List listOf(Object[] input) {
		int length = input.length;
		List result;

		switch (length) {
			case 0:
				result = EmptyListImpl.INSTANCE;
				break;
			case 1:
				return CollectionUtils2.singleton(input[0]);
			default:
				result = Arrays.asList(Arrays.copyOf(input, input.length));
				result.getClass();
				break;
		}

		return result;
	}
	
	/**
	 * Boxes each int into an insertion-ordered set presized from the element count. Duplicates
	 * keep their first position, so {3, 1, 3} yields [3, 1].
	 */
	public static Set intSetOf(int[] elements) {
		return switch (elements.length) {
			case 0 -> EmptySetImpl.INSTANCE;
			case 1 -> SetUtils.singletonSet(elements[0]);
			default -> {
				var set = new LinkedHashSet<>(MapUtils.mapCapacity(elements.length));

				for (int element : elements) {
					set.add(element);
				}

				yield set;
			}
		};
	}
	
	/**
	 * Same shape as intSetOf but for objects; duplicates are detected through each element's
	 * equals and hashCode.
	 */
	public static Set setOf(Object[] elements) {
		switch(elements.length) {
			case 0:
				return EmptySetImpl.INSTANCE;
			case 1:
				return SetUtils.singletonSet(elements[0]);
			default:
				break;
		}

		LinkedHashSet result = new LinkedHashSet(MapUtils.mapCapacity(elements.length));
		
		for (Object element : elements) {
			result.add(element);
		}

		return result;
	}
}
