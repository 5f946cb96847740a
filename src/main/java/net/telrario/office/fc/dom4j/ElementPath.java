package net.telrario.office.fc.dom4j;

// SHELL
public interface ElementPath  {
}
