package net.telrario.office.fc.ppt;

// SHELL
public class PPTReader extends net.telrario.office.system.AbstractReader {
}
