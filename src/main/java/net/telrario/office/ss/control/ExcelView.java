package net.telrario.office.ss.control;

// SHELL
public class ExcelView extends android.widget.FrameLayout {
}
