/*
 * Empty abstract base type that declares no fields or methods for subclasses.
 */
package net.telrario.officereader.model;

public abstract class AbsModel {
}
