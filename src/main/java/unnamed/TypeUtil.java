package unnamed;

// Type token capturing the generic type Item.
class TypeUtil extends TypeToken<Item> {
}
