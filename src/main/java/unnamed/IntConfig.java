/* An instance of the DescriptorHolder annotation for a given tag, made at run time. */
package unnamed;

import java.lang.annotation.Annotation;

public final class IntConfig implements DescriptorHolder {
    public final int tag;

    public IntConfig(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return DescriptorHolder.class;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DescriptorHolder && ((DescriptorHolder) o).tag() == tag;
    }

    @Override
    public int hashCode() {
        // As Annotation.hashCode specifies: 127 * name.hashCode() ^ value.hashCode().
        return (127 * "tag".hashCode()) ^ Integer.hashCode(tag);
    }

    @Override
    public String toString() {
        return "@" + DescriptorHolder.class.getName() + "(tag=" + tag + ")";
    }
}
