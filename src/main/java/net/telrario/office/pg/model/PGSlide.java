package net.telrario.office.pg.model;

// SHELL
public class PGSlide  {
}
