// Stand-in for the Cloudmersive document conversion API (not served): its server cannot be reached here, so every
// call is refused as the server would refuse it, and the app shows its own conversion error.
package com.cloudmersive.client;

import com.cloudmersive.client.invoker.ApiClient;
import com.cloudmersive.client.invoker.ApiException;
import com.cloudmersive.client.invoker.Configuration;
import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import com.cloudmersive.client.model.TextConversionResult;

import java.io.File;

public class ConvertDocumentApi {
    private final ApiClient apiClient;

    public ConvertDocumentApi() {
        this(Configuration.getDefaultApiClient());
    }

    public ConvertDocumentApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** Checks the call as the server does, then refuses it: 401 without a key, else 503. */
    private ApiException refuse(File inputFile, String operation) {
        if (inputFile == null) return new ApiException(400, "Missing the required parameter 'inputFile' when calling " + operation);
        ApiKeyAuth auth = (ApiKeyAuth) apiClient.getAuthentication("Apikey");
        if (auth.getApiKey() == null || auth.getApiKey().isEmpty()) return new ApiException(401, "Unauthorized");
        return new ApiException(503, "Service Unavailable: " + operation);
    }

    /**
     * textFormattingMode is never read here, while the library sends it with the request.
     */
    public TextConversionResult convertDocumentPdfToTxt(File inputFile, String textFormattingMode) throws ApiException {
        throw refuse(inputFile, "convertDocumentPdfToTxt");
    }

    public byte[] convertDocumentPdfToDocx(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentPdfToDocx");
    }

    public byte[] convertDocumentPdfToPptx(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentPdfToPptx");
    }

    public byte[] convertDocumentDocToPdf(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentDocToPdf");
    }

    public TextConversionResult convertDocumentDocToTxt(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentDocToTxt");
    }

    public byte[] convertDocumentDocxToPdf(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentDocxToPdf");
    }

    public TextConversionResult convertDocumentDocxToTxt(File inputFile, String textFormattingMode) throws ApiException {
        throw refuse(inputFile, "convertDocumentDocxToTxt");
    }

    public byte[] convertDocumentXlsToPdf(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentXlsToPdf");
    }

    public byte[] convertDocumentXlsxToPdf(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentXlsxToPdf");
    }

    public TextConversionResult convertDocumentXlsxToTxt(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentXlsxToTxt");
    }

    public byte[] convertDocumentPptToPdf(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentPptToPdf");
    }

    public byte[] convertDocumentPptxToPdf(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentPptxToPdf");
    }

    public TextConversionResult convertDocumentPptxToTxt(File inputFile) throws ApiException {
        throw refuse(inputFile, "convertDocumentPptxToTxt");
    }
}
