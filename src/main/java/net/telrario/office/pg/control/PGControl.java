package net.telrario.office.pg.control;

// SHELL
public class PGControl implements net.telrario.office.system.Controllable {
}
