package net.telrario.office.fc.dom4j;

// SHELL
public class Namespace  {
}
