/* A page layout probe's reply for one viewer: its layout token, and whether the page frames itself natively. */
package unnamed;

import org.json.JSONObject;

public final class ReadingPageRequest {
    public final long viewerId;
    public final String token;
    public final boolean pendingScript;

    public ReadingPageRequest(long viewerId, String token, boolean pendingScript) {
        this.viewerId = viewerId;
        this.token = token;
        this.pendingScript = pendingScript;
    }

    /** Runs the script only while the page still carries this probe's layout token; else it gives false. */
    public final String wrapScript(String script) {
        String body = script.trim();
        if (body.endsWith(";")) body = body.substring(0, body.length() - 1);
        return "(function(){var doc=document.documentElement;if(!doc||doc.__officeReaderLayoutToken!=="
                + JSONObject.quote(token) + "){return false;}return " + body + ";})();";
    }
}
