/*
 * Subclasses TypeToken with Object as its type argument, adding nothing.
 */
package unnamed;

class ObjectSequence extends TypeToken<Object> {}
