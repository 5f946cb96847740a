package net.telrario.office.ss.control;

// SHELL
public class SSControl implements net.telrario.office.system.Controllable {
}
