/*
 * Builds an IllegalArgumentException whose message puts a fixed label before the rejected XPath
 * expression. A reason, or a cause's message, may follow.
 */
package net.telrario.office.fc.dom4j;

import unnamed.AppUtils;
import unnamed.CodeUtils;

public class InvalidXPathException extends IllegalArgumentException {

    private static final long serialVersionUID = 3257009869058881592L;

    public InvalidXPathException(String xpath) {
        super(CodeUtils.concatTwo("Invalid XPath expression: ", xpath));
    }

    public InvalidXPathException(String xpath, String reason) {
        super(AppUtils.concatFour("Invalid XPath expression: ", xpath, " ", reason));
    }

    /**
     * Only the cause's message is copied into the text. The cause itself is not attached, so
     * getCause does not return it.
     */
    public InvalidXPathException(String xpath, Throwable cause) {
        super(AppUtils.concatToBuilder("Invalid XPath expression: '", xpath,
                "'. Caused by: ").append(cause.getMessage()).toString());
    }
}
