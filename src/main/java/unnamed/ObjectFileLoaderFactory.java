/*
 * A loader factory whose behaviour is chosen by a single kind byte. Kind 0 accepts any model and
 * wraps it as is. Kind 1 treats the model as a File, and every other kind accepts nothing and
 * builds null. The shared FILE_KIND instance has kind 0.
 */
package unnamed;

import java.io.File;

public final class ObjectFileLoaderFactory implements FactoryNode {

    public static final ObjectFileLoaderFactory FILE_KIND = new ObjectFileLoaderFactory((byte) 0);

    public final byte kind;

    public ObjectFileLoaderFactory(final byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean handles(final Object data) {
        switch (kind) {
            case 0:
                return true;
            case 1:
                // the cast fails for anything that is not a File
                final File file = (File) data;
                return true;
            default:
                return false;
        }
    }

    @Override
    public final LoaderResult build(final Object model, final int width, final int height, final LoadOptions loadOptions) {
        switch (kind) {
            case 0:
                return new LoaderResult(new uq4(model), new ObjectFetcher((byte) 1, model));
            case 1:
                final File file = (File) model;
                return new LoaderResult(new uq4(file), new ObjectFetcher((byte) 0, file));
            default:
                return null;
        }
    }

}
