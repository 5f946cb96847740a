// The state that a message schema's byte parser carries between fields (named by MessageSchema3 only).
package unnamed;

public final class DecodeRegisters {
}
