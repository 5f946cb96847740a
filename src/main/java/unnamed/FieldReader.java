// A source of message fields that a message schema merges from (named by MessageSchema3 only).
package unnamed;

public interface FieldReader {
}
