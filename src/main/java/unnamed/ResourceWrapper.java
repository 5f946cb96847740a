/*
 * Abstract serializable base that holds one EpubResource; serializing a subclass also needs the
 * wrapped resource to be serializable.
 */
package unnamed;

import java.io.Serializable;

public abstract class ResourceWrapper implements Serializable {
    private static final long serialVersionUID = 2596967243557743048L;
    public final EpubResource wrapped;

    public ResourceWrapper(EpubResource epubResource) {
        this.wrapped = epubResource;
    }
}
