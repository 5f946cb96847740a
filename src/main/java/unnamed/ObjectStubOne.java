package unnamed;

// Captures Object as the type argument
class ObjectStubOne extends com.google.gson.reflect.TypeToken<Object>
{
}
