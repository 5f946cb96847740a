package net.telrario.office.fc.openxml4j.opc.internal;

// SHELL
public class ContentTypeManager  {
}
