/*
 * Collects the three values of a heap dump options object and builds it only once bits 1, 2 and 4
 * of initFlags mark every value as set.
 */
package unnamed;

/**
 * Configuration options for the heap dump health metric collection.
 */

public final class ConfigBuilder
{
  public byte initFlags;

  public int trigger;

  public boolean isHeapDumpCollectionEnabled;

  public boolean wasHeapDumpGenerated;

  public final HeapDumpOptions build(){
    // Each clear bit adds its field name to the message; for example initFlags 5 lacks bit 2, so
    // only isHeapDumpCollectionEnabled is named.
    if( initFlags != 7 ) {
      final StringBuilder sb = new StringBuilder();
      if( (initFlags & 1) == 0 ) {
        sb.append( " trigger" );
      }
      if( (initFlags & 2) == 0 ) {
        sb.append( " isHeapDumpCollectionEnabled" );
      }
      if( (initFlags & 4) == 0 ) {
        sb.append( " wasHeapDumpGenerated" );
      }
      Log2.throwIllegalState( BuilderText.withPrefix( sb, "Missing required properties:" ) );
      return null;

    }else { return  new HeapDumpOptions( trigger, isHeapDumpCollectionEnabled, wasHeapDumpGenerated ); }
  }
}
