package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayQueue2 extends TypeToken<byte[]> {

}
