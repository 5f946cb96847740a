// A screen part that restores a scroll position later; the restore applies only while it is active.
package net.telrario.officereader.ui.activities;

public interface ScrollHolder {
    boolean isActive();
}
