/*
 * Holds the fields read from an email file and converts them to and from JSON with Gson.
 * newInstance sets the file path and an empty attachment list; fromJson returns null for null
 * input and logs any parse failure, also returning null; toJson writes out every field.
 */
package com.ralderen.emlparser;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

import unnamed.InlineResource;

public class EmlParsingModel {
    private static final String TAG = "EmlParsingModel";
    public String filePath;

    public Date date;
    public String from;
    public String to;
    public String cc;
    public String bcc;
    public String subject;
    public String body;
    public String resourceBaseUrl;
    public String contentBaseLocation;
    public boolean htmlBody;
    public Map<String, String> attachmentNames = new LinkedHashMap<>();
    public Map<String, String> inlineImages = new LinkedHashMap<>();
    public Map<String, InlineResource> inlineStyles = new LinkedHashMap<>();
    public Map<String, String> resourceFiles = new LinkedHashMap<>();
    public Map<String, String> resourceTypes = new LinkedHashMap<>();

    /**
     * Has no initializer, so it is null unless newInstance set it or the JSON supplied it.
     */
    public ArrayList<String> attachments;


    public static EmlParsingModel fromJson(String json) {
        if (json == null) {
            return null;
        }
        EmlParsingModel emlParsingModel = null;
        try {
            // Gson fills fields by reflection from matching JSON keys; any exception, such as
            // malformed JSON, is caught so callers get null.
            emlParsingModel = new Gson().fromJson(json, EmlParsingModel.class);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return emlParsingModel;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static EmlParsingModel newInstance(String filePath) {

        EmlParsingModel emlParsingModel = new EmlParsingModel();
        emlParsingModel.filePath = filePath;
        emlParsingModel.attachments = new ArrayList<>();
        return emlParsingModel;
    }
}
