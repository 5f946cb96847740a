/*
 * Wraps an optional object-pool directory, looking up its entries by name and copying the whole
 * pool under a given root. A null directory makes every lookup return null and writeTo do nothing.
 */
package net.telrario.office.fc.hwpf.usermodel;

import org.apache.poi.hwpf.usermodel.ObjectsPool;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.util.Internal;
import org.apache.poi.poifs.filesystem.EntryUtils;

@Internal
public class ObjectPoolImpl implements ObjectsPool {
  private final DirectoryEntry _objectPool;

  public ObjectPoolImpl(DirectoryEntry objectPool) {
    _objectPool = objectPool;
  }

  @Override
  public Entry getObjectById(String id) {
    if (_objectPool == null)
      return null;

    try {
      // A missing entry is reported as null rather than as FileNotFoundException.
      return _objectPool.getEntry(id);
    } catch (FileNotFoundException exc) {
      return null;
    }
  }

  /**
   * Writes out the Object Pool, if there is one.
   */
  @Internal
  public void writeTo(DirectoryEntry root)
      throws IOException
  {
    // Copies the pool directory and everything under it into root.
    if (_objectPool != null) EntryUtils.copyNodeRecursively(_objectPool, root);
  }

}
