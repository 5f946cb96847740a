/*
 * Converts the Markdown font size into a WebView text zoom, and builds a script that rescales line
 * heights in the loaded page in place. The script keeps its changes on window so the next call can
 * undo them first.
 */
package net.telrario.officereader.utils;

import androidx.annotation.NonNull;

import net.telrario.officereader.services.MarkdownReadingPreferences;

/** Applies Markdown reading preferences to generated HTML without reloading the document. */
public final class HtmlReadingStyle {

    /**
     * Integer arithmetic: if sanitizeFontSize keeps 16, the result is 100. A size of 18 gives 1800
     * / 16 = 112, because the .5 is truncated.
     */
    public static int textZoom(int fontSize) {
        return MarkdownReadingPreferences.sanitizeFontSize(fontSize) * 100
                / 16;
    }

    @NonNull
    public static String lineSpacingScript(float lineHeight) {
        float value = MarkdownReadingPreferences.sanitizeLineHeight(lineHeight);
        // Line heights are scaled relative to the 1.7 baseline.
        String ratio = value == 1.7F
                ? "1"
                : Double.toString(value / (double) 1.7F);
        // The script first restores each element's earlier inline line-height and priority, and
        // removes style attributes it added, so calls never compound. With ratio 1 or no body it
        // stops there. Otherwise it marks the ancestors of every non-blank text node outside the
        // excluded tags and sets each one's unitless line-height to line-height/font-size times
        // ratio, with !important. Normal line-height counts as 1.2 × font. For example, 24px over
        // 16px with ratio 1.2 gives 1.8. The scroll position is restored afterwards.
        return "(function(){'use strict';"
                + "var key='__officeReaderHtmlReadingStyle',ratio=" + ratio + ";"
                + "var state=window[key],x=window.pageXOffset,y=window.pageYOffset;"
                + "if(state&&state.version===1){state.records.forEach(function(record){"
                + "var element=record.element;"
                + "if(record.value){element.style.setProperty('line-height',record.value,record.priority);}"
                + "else{element.style.removeProperty('line-height');}"
                + "if(!record.hadStyleAttribute&&element.style.length===0){element.removeAttribute('style');}});"
                + "delete window[key];}"
                + "if(ratio===1||!document.body){window.scrollTo(x,y);return true;}"
                + "var excluded='script,style,noscript,template,svg,math,canvas,video,audio,iframe,object,embed,"
                + "input,textarea,select,button,mjx-container,mjx-assistive-mml';"
                + "var elements=new Set(),walker=document.createTreeWalker(document.body,"
                + "NodeFilter.SHOW_TEXT,null);var node;"
                + "while((node=walker.nextNode())){if(!/\\S/.test(node.nodeValue)){continue;}"
                + "var parent=node.parentElement;if(!parent||parent.closest(excluded)){continue;}"
                + "while(parent&&parent!==document.documentElement&&!elements.has(parent)){"
                + "elements.add(parent);parent=parent.parentElement;}}"
                + "var records=[];elements.forEach(function(element){"
                + "var computed=window.getComputedStyle(element),font=parseFloat(computed.fontSize);"
                + "if(!(font>0&&isFinite(font))){return;}"
                + "var height=parseFloat(computed.lineHeight);"
                + "if(!isFinite(height)){height=font*1.2;}"
                + "records.push({element:element,value:element.style.getPropertyValue('line-height'),"
                + "priority:element.style.getPropertyPriority('line-height'),"
                + "hadStyleAttribute:element.hasAttribute('style'),height:height/font*ratio});});"
                + "records.forEach(function(record){record.element.style.setProperty('line-height',"
                + "String(record.height),'important');});"
                + "window[key]={version:1,records:records};"
                + "window.scrollTo(x,y);return true;})();";
    }
}
