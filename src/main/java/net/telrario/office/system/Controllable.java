package net.telrario.office.system;

import android.app.Activity;
import android.view.View;

/** What a document control offers: its frame, tools, view, search and action events. */
public interface Controllable {
    IMainFrame getMainFrame();
    SysKit getSysKit();
    Activity getActivity();
    View getView();
    IFind getFind();
    void actionEvent(int actionID, Object obj);
    Object getActionValue(int actionID, Object obj);
    void dispose();
}
