/*
 * Subclasses TypeToken with Object as its type argument and adds no members.
 */
package unnamed;

class DefaultObjectSource extends TypeToken<Object> {}
