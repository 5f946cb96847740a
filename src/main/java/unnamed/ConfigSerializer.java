/*
 * Holds several shared instances and a lazily created one, and reports whether the caller runs on
 * the main looper. It also replaces files: replace atomically moves a source path onto a target,
 * overwriting it, and discard opens the target and forces its contents to storage.
 */
package unnamed;

import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.concurrent.Executor;

public final class ConfigSerializer implements FileReplacer {
   public static final ConfigSerializer primaryInstance = new ConfigSerializer();
   public static final ConfigSerializer secondaryInstance = new ConfigSerializer();
   public static final ConfigSerializer tertiaryInstance = new ConfigSerializer();
   public static final ConfigSerializer quaternaryInstance = new ConfigSerializer();
   public static volatile ConfigSerializer cachedInstance;
   public static ConfigSerializer instance;

   /**
    * Synchronized so that concurrent first calls create only one instance; later calls leave it
    * unchanged.
    */
   public static synchronized void ensureInstance() {
      if (ConfigSerializer.instance == null) {
         ConfigSerializer.instance = new ConfigSerializer();
      }
   }

   public static final boolean isMainThread() {
      return Looper.myLooper() == Looper.getMainLooper();
   }

   @Override
   public final void replace(java.nio.file.Path source, java.nio.file.Path target) throws IOException {
      // ATOMIC_MOVE switches the target in one step, so readers see either the old file or the new
      // one; the move throws if the file system cannot do it atomically.
      java.nio.file.Files.move(source, target, java.nio.file.StandardCopyOption.ATOMIC_MOVE,
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
   }

   @Override
   public final void discard(java.nio.file.Path target) throws IOException {
      try (java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(target,
            java.nio.file.StandardOpenOption.READ)) {
         // force(true) flushes both data and metadata; try-with-resources closes the channel even
         // if force throws.
         channel.force(true);
      }
   }
}
