package net.telrario.officereader.model;

/** Common type of the entries the lists show and the update callbacks pass on (docs, recents, stars, bookmarks). */
public abstract class AbsItem {
}
