package net.telrario.office.fc.ppt;

// SHELL
public class PPTXReader extends net.telrario.office.system.AbstractReader {
}
