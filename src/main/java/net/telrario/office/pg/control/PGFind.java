package net.telrario.office.pg.control;

// SHELL
public class PGFind implements net.telrario.office.system.Findable {
}
