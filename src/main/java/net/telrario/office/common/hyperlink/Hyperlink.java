package net.telrario.office.common.hyperlink;

/** A link in a document: its type (1 url, 2 document, 3 e-mail, 5 bookmark) and address. */
public class Hyperlink {
    public static final int LINK_URL = 1;
    public static final int LINK_BOOKMARK = 5;
    private final int linkType;
    private final String address;

    public Hyperlink(int linkType, String address) {
        this.linkType = linkType;
        this.address = address;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getAddress() {
        return address;
    }
}
