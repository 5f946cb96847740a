/*
 * Caching wrapper that turns an InstanceProvider into one that creates its value once and returns
 * that same object on every later get.
 */
package unnamed;

public final class ScopedProvider implements InstanceProvider {
   public static final Object UNINITIALIZED = new Object();
   public volatile InstanceProvider delegate;
   public volatile Object instance;

   /**
    * An existing ScopedProvider is returned as is, so wrapping twice adds no second cache.
    */
   public static InstanceProvider wrap(InstanceProvider provider) {
      if (provider instanceof ScopedProvider) {
         return provider;
      }
      ScopedProvider scoped = new ScopedProvider();
      scoped.instance = UNINITIALIZED;
      scoped.delegate = provider;
      return scoped;
   }

   @Override
   public final Object get() {
      Object current = this.instance;
      // Compared by identity with a sentinel object, so a null result is cached like any other
      // value.
      Object uninitialized = UNINITIALIZED;
      if (current == uninitialized) {
         Object result;
         // Double-checked creation: the delegate is called at most once
         synchronized (this) {
            result = this.instance;
            if (result == uninitialized) {
               result = this.delegate.get();
               // The delegate may call back into get on the same thread, because the monitor is
               // reentrant, and store a value first; a different result at that point means one
               // scope produced two instances.
               Object stored = this.instance;
               if (stored != uninitialized && stored != result) {
                  throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                     + stored + " & " + result + ". This is likely due to a circular dependency.");
               }
               this.instance = result;
               // Dropping the delegate lets it be garbage collected; it is never called again.
               this.delegate = null;
            }
         }
         return result;
      }
      return current;
   }
}
