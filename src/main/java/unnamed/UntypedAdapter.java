package unnamed;

import com.google.gson.reflect.TypeToken;

// Captures Object as the token's type argument
class UntypedAdapter extends TypeToken<Object>{}
