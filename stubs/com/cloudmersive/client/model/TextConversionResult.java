// Stand-in for the Cloudmersive client (not served): the text a conversion returned.
package com.cloudmersive.client.model;

public class TextConversionResult {
    private final boolean successful;
    private final String textResult;

    public TextConversionResult(boolean successful, String textResult) {
        this.successful = successful;
        this.textResult = textResult;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getTextResult() {
        return textResult;
    }
}
