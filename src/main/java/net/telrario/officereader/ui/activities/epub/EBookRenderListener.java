/*
 * Callbacks that receive a chapter index map and, on success, the loaded book with its
 * ViewPagerAdapter.
 */
package net.telrario.officereader.ui.activities.epub;

import java.util.Map;

import unnamed.Book2;

public interface EBookRenderListener {

    void onSuccessIndexMap(Map<String,Integer> indexMap);

    void onSuccessfulExecute(Book2 book, ViewPagerAdapter viewPagerAdapter);
}
