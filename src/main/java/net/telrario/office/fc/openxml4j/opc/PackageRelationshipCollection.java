package net.telrario.office.fc.openxml4j.opc;

// SHELL
public class PackageRelationshipCollection  {
}
