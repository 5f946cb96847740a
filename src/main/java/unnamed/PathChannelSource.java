package unnamed;

import java.io.File;
import java.nio.channels.Channel;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

public final class PathChannelSource extends FileHandle {
   @Override
   public final Channel openChannel(OpenOption... options) {
      try {
         // source must be a Path, otherwise a ClassCastException is thrown. Any failure, including
         // a checked IOException, is rethrown without being wrapped.
         return Files.newByteChannel((Path) source, options);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @Override
   public final File getFile() {
      return ((Path) source).toFile();
   }

   @Override
   public final Path getPath() {
      return (Path) source;
   }

   public PathChannelSource(Object object) {
      super(object);
   }

   //rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the exception propagates unchanged. The return type lets
      // callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
 }
