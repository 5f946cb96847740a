/*
 * Activity callbacks for a home list being shown and for the home page changing.
 */
package net.telrario.officereader.ui.fragments;

import net.telrario.officereader.model.DocType;

public interface HomeListPresentationHost {

    void onHomeListPresented(DocType type);

    void onHomeListPageChanged();
}
