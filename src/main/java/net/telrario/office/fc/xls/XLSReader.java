package net.telrario.office.fc.xls;

// SHELL
public class XLSReader extends net.telrario.office.system.AbstractReader {
}
