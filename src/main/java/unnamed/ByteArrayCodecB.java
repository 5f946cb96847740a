package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayCodecB extends TypeToken<byte[]> {
}
