/*
 * SAX handler that gathers subtitle text inside the body and tries to pull a cover image out of a
 * FictionBook document. startElement records the depth at which each tracked element opens, with 0
 * meaning not inside it, and endElement clears that field when the same depth closes.
 * super.startElement runs first and super.endElement last, so depth refers to the element being
 * opened or closed. The cover is found in two steps. An image inside coverpage supplies a
 * '#'-prefixed href, and a later matching binary element with an image content type has its base64
 * text buffered and decoded when it closes.
 */
package unnamed;

import java.util.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class FictionBookSaxHandler extends DepthTrackingHandler {
    private static final int MAX_CODED_BINARY_CHARS = 2796204;
    private static final int MAX_TEXT_BYTES = 16384;
    private static final int MAX_COVER_BYTES = 2097152;

    /**
     * Set only from the element at depth 1, the document root.
     */
    public boolean isFictionBook;

    public final StringBuilder textBuffer = new StringBuilder();
    public boolean textTruncated;
    public int subtitleDepth;

    public int coverDepth;
    public String coverHref;

    public int bodyDepth;

    public int binaryDepth;
    public StringBuilder binaryBuffer;
    public boolean binaryTruncated;

    public byte[] coverBytes;

    public FictionBookSaxHandler(ParseLimits limits) {
        super((byte) 0, limits);
    }

    @Override
    public void characters(char[] buffer, int offset, int len) throws SAXException {
        checkLimits();
        // Whitespace is skipped so line-wrapped base64 still decodes. Once the cap is reached the
        // buffer is dropped and later chunks of this element are ignored.
        if (binaryDepth > 0){
            if (binaryTruncated){
                return;
            }
            for (int valid = offset; valid < offset + len; valid++) {
                char c = buffer[valid];
                if (Character.isWhitespace(c)){
                    continue;
                }
                if (binaryBuffer.length() >= MAX_CODED_BINARY_CHARS){
                    binaryTruncated = true;
                    binaryBuffer = null;
                    return;
                }
                binaryBuffer.append(c);
            }
        }else if (subtitleDepth > 0){
            // Appends only the room left under the cap: with 16380 chars stored and len 10, 4 are
            // kept and textTruncated is set.
            final int valid = Math.min(len, MAX_TEXT_BYTES-textBuffer.length());
            if (valid>0){
                textBuffer.append(buffer, offset, valid);
            }
            if (valid < len){
                textTruncated=true;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (depth == binaryDepth){
            if (!binaryTruncated && binaryBuffer!=null){
                try {
                    byte[] decoded = Base64.getDecoder().decode(binaryBuffer.toString());
                    // Invalid base64 throws IllegalArgumentException, which is ignored, leaving
                    // coverBytes null.
                    if (decoded.length <= MAX_COVER_BYTES && PreviewExtractor.isSupportedImage(decoded)) {
                        this.coverBytes=decoded;
                    }
                }catch (IllegalArgumentException ignore){}
            }
            binaryDepth=0;
            binaryBuffer=null;
        }
        if (depth == subtitleDepth){
            // Each closed subtitle gets a trailing newline while there is room.
            if (textBuffer.length() < MAX_TEXT_BYTES){
                textBuffer.append('\n');
            }
            subtitleDepth = 0;
        }
        if (depth == bodyDepth){
            bodyDepth =0;
        }
        if (depth == coverDepth){
            coverDepth =0;
        }
        super.endElement(uri,localName,qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri,localName,qName,attributes);
        String rootName = PreviewExtractor.elementName(localName, qName);
        if (depth == 1){
            this.isFictionBook = rootName.equals("FictionBook");
        }
        if (rootName.equals("coverpage")){
            coverDepth =depth;
        }
        if (coverDepth >0 && rootName.equals("image") && coverHref ==null){
            final String href = PreviewExtractor.attributeValue(attributes,"href");
            // Only references starting with '#' are used, and the '#' is dropped before the
            // comparison made when a binary element opens.
            if (href!=null && href.startsWith("#") && href.length()>1){
                coverHref = href.substring(1);
            }
        }
        if (rootName.equals("body") && bodyDepth ==0){
            bodyDepth =depth;
        }
        if (bodyDepth>0 && (rootName.equals("") || rootName.equals("subtitle"))){
            subtitleDepth = depth;
        }
        // A binary element seen before the coverpage image cannot match, since coverHref is still
        // null. Once coverBytes is set, no further binary is buffered.
        if (coverBytes==null && rootName.equals("binary")){
            String expected = coverHref;
            if (expected!=null && expected.equals(PreviewExtractor.attributeValue(attributes,""))){
                String curType = PreviewExtractor.attributeValue(attributes,"content-type");
                if (PreviewExtractor.isImageType(curType==null ? "":curType)){
                    binaryDepth =depth;
                    binaryBuffer = new StringBuilder();
                    binaryTruncated=false;
                }
            }
        }
    }
}
