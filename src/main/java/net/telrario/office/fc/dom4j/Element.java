package net.telrario.office.fc.dom4j;

// SHELL
public interface Element extends Branch {
}
