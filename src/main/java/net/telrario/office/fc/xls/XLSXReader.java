package net.telrario.office.fc.xls;

// SHELL
public class XLSXReader extends net.telrario.office.system.AbstractReader {
}
