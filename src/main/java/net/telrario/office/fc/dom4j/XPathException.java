/*
 * Runtime exception for XPath evaluation failures. It keeps the expression for getXPath and builds
 * its message by putting a fixed label before the expression, plus a reason or another exception's
 * message.
 */
package net.telrario.office.fc.dom4j;

import unnamed.AppUtils;
import unnamed.CodeUtils;

public class XPathException extends RuntimeException {

    private final String xpath;

    public XPathException(String xpath) {
        super(CodeUtils.concatTwo("Exception occurred evaluting XPath: ", xpath));

        this.xpath = xpath;
    }

    /**
     * Only e's message is appended; e is not stored as the cause.
     */
    public XPathException(String xpath, Exception e) {
        super(AppUtils.concatToBuilder("Exception occurred evaluting XPath: ", xpath, ". Exception: ").append(e.getMessage()).toString());
        this.xpath = xpath;
    }


    public XPathException(String xpath, String reason) {
        super(AppUtils.concatFour("Exception occurred evaluting XPath: ", xpath, " ", reason));
        this.xpath = xpath;
    }

    public String getXPath() {
        return this.xpath;
    }
}
