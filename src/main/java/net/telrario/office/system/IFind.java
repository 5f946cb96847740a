package net.telrario.office.system;

/** Search over the shown document, as the screens reach it through MainControl. */
public interface IFind extends Findable {
}
