package net.telrario.office.system;

/** A control that can render its pages or sheets for thumbnails. */
public interface IControl extends Controllable {
}
