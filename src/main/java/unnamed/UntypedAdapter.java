package unnamed;

// Captures Object as the token's type argument
class UntypedAdapter extends TypeToken<Object>{}
