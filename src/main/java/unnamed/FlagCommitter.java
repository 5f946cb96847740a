/*
 * A function object with two behaviours, chosen by type. Type 0 logs a warning that committing
 * updated flags failed for a FlagSource. Any other type writes a FlagSnapshot's ce and de flag
 * sets to the store's files.
 */
package unnamed;

import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;

public final class FlagCommitter implements UnaryFunction {
  public final byte type;
  public final Object target;

  public FlagCommitter(byte
                       type,
                       Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
	public final Object apply(Object input) {
		byte type;
		Object target;
		target = this.target;
		type = this.type;
		switch (type) {
			default: {
				FlagFileStore store = (FlagFileStore) target;
				FlagSnapshot flags = (FlagSnapshot) input;
				StrictMode.ThreadPolicy policy;
				// Disk writes are allowed on this thread for the commit. The finally block
				// restores the previous policy even if a write fails.
				policy = StrictMode.allowThreadDiskWrites();
				try {
					// The ce flags are written before the de flags, each under its own lock. The
					// in-memory ce copy is updated only after its write succeeds.
					synchronized (FlagFileStore.ceLock) {
						FlagFileStore.writeFlags((String) store.cePath.get(), flags.ceFlags(), "ce-tmp");
						store.ceFlags = flags.ceFlags();
					}
					synchronized (FlagFileStore.deLock) {
						FlagFileStore.writeFlags((String) store.dePath.get(), flags.deFlags(), "de-tmp");
						flags.deFlags();
					}
				} catch (IOException e) {
					// The IOException is wrapped in an unchecked exception because apply cannot
					// declare it.
					throw new RuntimeException(e);
				} finally {
					StrictMode.setThreadPolicy(policy);
				}
				return null;
			}
			case 0: {
				FlagSource source = (FlagSource) target;
				Throwable error = (Throwable) input;
				Log.w("FlagStore", "Failed to commit to updated flags for ".concat(String.valueOf(source.name)), error);
				return null;
			}
		}
	}
}
