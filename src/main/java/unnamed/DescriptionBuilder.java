// Builds "Name{key=value, ...}" descriptions: the builder keeps the first entry, link is the last
// one; each entry node links to the next.
package unnamed;

public class DescriptionBuilder {
    public final String className;
    public final DescriptionBuilder head;
    public Object link;
    public String name;
    public Object value;

    public DescriptionBuilder(String className) {
        this.className = className;
        // A builder with a class name gets an empty sentinel head node; entry nodes are made with
        // a null className, so they have no head, and toString uses that to tell the two apart.
        this.head = className == null ? null : new DescriptionBuilder(null);
        this.link = head;
    }

    public DescriptionBuilder add(String name, Object value) {
        DescriptionBuilder node = new DescriptionBuilder(null);
        ((DescriptionBuilder) link).link = node;
        link = node;
        node.name = name;
        node.value = value;
        return this;
    }

    @Override
    public String toString() {
        if (head == null) {
            // An entry node prints as "name=value", or as the bare value when it was added with a
            // null name.
            return name == null ? String.valueOf(value) : name + "=" + value;
        }
        StringBuilder sb = new StringBuilder(32).append(className).append('{');
        String separator = "";
        // Starts after the sentinel; e.g. add("a", 1).add(null, 2) on "Foo" gives "Foo{a=1, 2}".
        for (DescriptionBuilder node = (DescriptionBuilder) head.link; node != null; node = (DescriptionBuilder) node.link) {
            sb.append(separator);
            separator = ", ";
            if (node.name != null) {
                sb.append(node.name).append('=');
            }
            sb.append(node.value);
        }
        return sb.append('}').toString();
    }
}
