package net.telrario.office.fc.openxml4j.opc.internal;

// SHELL
public interface PartMarshaller  {
}
