/*
 * Holds a set of shared components. The constructor creates only format, components and factory.
 * Every other field is public and mutable and starts out null.
 */
package unnamed;

import java.util.List;

public final class ComponentRegistry {
  public final RectEntryCache components;
  public List map;
  public final zn format;
  public TaskQueue reader;
  public OutputWriter writer;
  public TaskQueue adapter;
  public TaskQueue cache;
  public final ValueType factory;
  public Resolver resolver;
  public MemoryStore store;
  public TaskQueue delegate;
  public ShapeBudget shapeBudget;
  public bc2 pool;
  public BufferPool bufferPool;
  public StatusMonitor monitor;

  public ComponentRegistry() {
    this.format = new zn(0);
    RectEntryCache entryCache;
    entryCache = new RectEntryCache((byte) 0);
    RectEntry defaultEntry;
    // The cache starts with one default RectEntry, stored with its class as the key.
    defaultEntry = new RectEntry();
    // The default entry is registered under its own class.
    entryCache.entries.put(
        RectEntry.class, defaultEntry);
    this.components = entryCache;
    this.factory = new ValueType((byte) 14);
  }
}
