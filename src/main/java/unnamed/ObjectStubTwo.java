package unnamed;

// Captures Object as the type argument
class ObjectStubTwo extends TypeCapture<Object> {
}
