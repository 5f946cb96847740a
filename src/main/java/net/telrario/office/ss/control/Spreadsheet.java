package net.telrario.office.ss.control;

// SHELL
public class Spreadsheet extends android.view.View {
}
