/*
 * Holds a callable's receiver, owning class, name and signature, and resolves its reflected form
 * lazily. reflect only touches the shared ReflectionSupport instance and returns this object.
 * compute caches that result in a transient field, so it is computed again after deserialization.
 * getOwner wraps the class as a top-level owner or asks ReflectionSupport, depending on
 * isTopLevel.
 */
package unnamed;

import java.io.Serializable;

public abstract class ReflectedCallable implements ReflectedElement, Serializable {
    private transient ReflectedElement reflected;

    private final String name;
    private final String signature;
    private final boolean isTopLevel;
    private final Class owner;

    protected final Object receiver;


    public ReflectedCallable(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public ReflectedElement reflect() {
        // Calling getClass throws NullPointerException if the shared instance is null.
        ReflectionSupport.instance.getClass();
        return this;
    }

    public ReflectedElement compute() {
        ReflectedElement computed = this.reflected;
        if (computed == null) {
            computed = this.reflect();
            this.reflected = computed;
        }

        return computed;
    }

    public final String getName() {
        return this.name;
    }

    public final OwnerContainer getOwner() {
        if (this.isTopLevel) {
            ReflectionSupport.instance.getClass();
            return new TopLevelOwner(this.owner);
        } else {
            return ReflectionSupport.ownerOf(this.owner);
        }
    }

    public final String getSignature() {
        return this.signature;
    }
}
