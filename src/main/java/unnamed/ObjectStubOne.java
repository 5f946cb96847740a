package unnamed;

// Captures Object as the type argument
class ObjectStubOne extends TypeCapture<Object>
{
}
