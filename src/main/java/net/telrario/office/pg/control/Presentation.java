package net.telrario.office.pg.control;

// SHELL
public class Presentation extends android.widget.FrameLayout {
}
