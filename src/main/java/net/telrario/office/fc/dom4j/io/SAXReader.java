package net.telrario.office.fc.dom4j.io;

// SHELL
public class SAXReader  {
}
