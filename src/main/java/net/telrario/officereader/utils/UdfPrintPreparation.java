/* Script that lets the UDF page take part in HwpExportPreparation: prepare switches to plain print colours, release undoes it. */
package net.telrario.officereader.utils;

public final class UdfPrintPreparation {
    private UdfPrintPreparation() {
    }

    /**
     * The script returns true at once if rhwpPrepareExport already exists, so installing twice
     * changes nothing. Prepare adds the udf-print-style element (white background, black text, no
     * body margin or padding when printing) only if it is absent, then sets rhwpExportState to
     * ready. Release removes that element and sets the state back to idle.
     */
    public static String installScript() {
        return "(function(){"
                + "if(window.rhwpPrepareExport)return true;"
                + "window.rhwpExportState='idle';"
                + "window.rhwpPrepareExport=function(){"
                + "var s=document.getElementById('udf-print-style');"
                + "if(!s){s=document.createElement('style');s.id='udf-print-style';"
                + "s.textContent='html,body{background:#fff!important;color:#000!important;}"
                + "@media print{body{margin:0!important;padding:0!important;}}';"
                + "(document.head||document.documentElement).appendChild(s);}"
                + "window.rhwpExportState='ready';};"
                + "window.rhwpReleaseExport=function(){"
                + "var s=document.getElementById('udf-print-style');if(s)s.remove();"
                + "window.rhwpExportState='idle';};"
                + "return true;})()";
    }
}
