package net.telrario.officereader.ui.activities.epub;

/**
 * A page link clicked in an e-book page; the page number is one-based text.
 */
public interface EBookPageClick {

    void onClickPage(String page);
}
