/*
 * Singleton two-argument consumer whose accept always throws the exception that
 * OfficeUtils.unexpected builds from its first argument; loading the class registers a
 * DescriptorHolder binding.
 */
package unnamed;

import org.apache.poi.hslf.record.EscherTextboxWrapper;
import org.apache.poi.hslf.record.StyleTextProp9Atom;

public final class ErrorConsumer implements BiConsumerAction, java.util.function.Consumer {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();
    // The one-argument role: the slide text box whose StyleTextProp9Atom the found record becomes.
    public final EscherTextboxWrapper textbox;

    public ErrorConsumer() {
        this.textbox = null;
    }

    public ErrorConsumer(EscherTextboxWrapper textbox) {
        this.textbox = textbox;
    }

    @Override
    public final void accept(final Object record) {
        textbox.setStyleTextProp9Atom((StyleTextProp9Atom) record);
    }

    static {
        Reflection.register(Reflection.bind(DescriptorHolder.class, new IntConfig(1)));
    }

    @Override
    public final void accept(final Object o, final Object o2) {
        throw ErrorFactory.toError(o);
    }
}
