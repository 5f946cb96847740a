package unnamed;

/**
 * Subclass that fixes the TypeToken type argument to Object.
 */
class ObjectTypeTokenHolder extends TypeToken<Object> {
}
