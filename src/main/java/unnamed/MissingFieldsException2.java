/*
 * Builds an ArgumentFailure for missing serialized fields and keeps the field names in
 * missingFields.
 */
package unnamed;

import java.util.ArrayList;

public final class MissingFieldsException2 extends ArgumentFailure {
    public final ArrayList missingFields;

    /**
     * A single name gets the singular message. Any other count uses the list's toString, so [id,
     * name] and "User" give "Fields [id, name] are required for type with serial name 'User', but
     * they were missing", and an empty list also takes this plural form. getClass() makes a null
     * serialName throw NullPointerException first.
     */
    public MissingFieldsException2(String serialName, ArrayList missingFields) {
        super(missingFields.size() == 1
                ? AppUtils.buildString(new StringBuilder("Field '"), (String)missingFields.get(0),
                "' is required for type with serial name '", serialName, "', but it was missing")
                : "Fields " + missingFields + " are required for type with serial name '" + serialName + "', but they were missing", null);
        serialName.getClass();
        this.missingFields = missingFields;
    }

    /**
     * Here serialName becomes the message as given, with cause attached; a null missingFields
     * throws NullPointerException.
     */
    public MissingFieldsException2(ArrayList missingFields, String serialName, MissingFieldsException2 cause) {
        super(serialName, cause);
        missingFields.getClass();
        this.missingFields = missingFields;
    }
}
