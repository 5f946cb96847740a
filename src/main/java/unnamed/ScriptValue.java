// A value of the script interpreter: convertible to a primitive, boolean or number, callable by name.
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public interface ScriptValue {
    ScriptValue NULL = new NullValue2();
    ScriptValue UNDEFINED = new UndefinedValue();

    ScriptValue toPrimitive();

    Boolean asBoolean();

    String typeName();

    ScriptValue call(String name, ViewModelProviderHelper interpreter, ArrayList args);

    Double toNumber();

    Iterator iterator();
}
