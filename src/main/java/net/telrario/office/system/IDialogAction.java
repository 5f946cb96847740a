/*
 * Contract for dialog actions: run an action type with arguments, expose control, dispose.
 */
package net.telrario.office.system;

import java.util.Vector;

public interface IDialogAction {
    public void doAction(int actionType, Vector<Object> vector);

    public Controllable getControl();

    public void dispose();
}
