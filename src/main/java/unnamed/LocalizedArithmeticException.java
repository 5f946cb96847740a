/*
 * Arithmetic exception whose text is built by a Commons Math ExceptionContext from a
 * LocalizedFormats pattern and the arguments stored at construction; getMessage formats it in
 * Locale.US and getLocalizedMessage in the default locale.
 */
package unnamed;

import java.util.Locale;

import org.apache.commons.math3.exception.util.LocalizedFormats;

public final class LocalizedArithmeticException extends ArithmeticException
{
    private static final long serialVersionUID = -6024911025449780478L;
    public final org.apache.commons.math3.exception.util.ExceptionContext messageFormatter = new org.apache.commons.math3.exception.util.ExceptionContext(this);

    public LocalizedArithmeticException() {
        // The no-argument form uses the generic ARITHMETIC_EXCEPTION pattern with no arguments.
        this.messageFormatter.addMessage(LocalizedFormats.ARITHMETIC_EXCEPTION, new Object[0]);
    }

    public LocalizedArithmeticException(final LocalizedFormats pattern, final Object... arguments) {
        this.messageFormatter.addMessage(pattern, arguments);
    }

    @Override
    public final String getLocalizedMessage() {
        return this.messageFormatter.getMessage(Locale.getDefault());
    }

    @Override
    public final String getMessage() {
        return this.messageFormatter.getMessage(Locale.US);
    }
}
