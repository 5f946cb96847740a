/* Where a JSON reader is: one element name (or array index) per depth, printed as $.a[2].b. */
package unnamed;

public final class JsonPath {
    public Object[] pathElements;
    public int[] pathIndices;
    public int depth;

    public String getPath() {
        StringBuilder path = new StringBuilder("$");
        for (int i = 0; i <= depth; i++) {
            Object element = pathElements[i];
            if (element instanceof String) {
                path.append('.').append(element);
            } else if (pathIndices[i] >= 0) {
                path.append('[').append(pathIndices[i]).append(']');
            }
        }
        return path.toString();
    }
}
