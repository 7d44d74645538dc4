package com.telsator.repositories;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reference object for the {@link java.io.Closeable} interface.
 * When the reference is garbage-collected, this object makes sure that the object it referred to is closed.
 *
 * @param <T> the type of the referenced {@link java.io.Closeable} instance.
 */
public final class ClosableReference<T extends Closeable> {

    private T resource;
    private PersistentStorage owner;

    /**
     * Constructor.
     * Creates a closable reference to the {@link java.io.Closeable} instance provided.
     *
     * @param resource instance to create a reference for.
     * @param parent   instance that owns this ClosableReference. This reference removes the resource from
     *                 the parent's list when it is finalized.
     */
    ClosableReference(final PersistentStorage parent, final Closeable resource) {
        // The resource counts as a duplicate if the list already holds an equal object. In that
        // case the constructor throws UnsupportedOperationException and nothing is added.
        super();
        this.owner = parent;

        // only one reference allowed; the finalizer thread changes the list too.
        synchronized (parent.storage) {
            if (parent.storage.contains(resource)) {
                throw new UnsupportedOperationException("Cannot create more than one ClosableReference to the same instance.");
            }
            this.resource = (T) resource;
            parent.storage.add(resource);
        }
    }

    /**
     * Overrides the finalize method to close the resource on finalization.
     */
    @Override
    protected final void finalize() throws Throwable {
        try {
            // perform close here
            if (this.resource != null) {
                try {
                    synchronized (this.owner.storage) {
                        this.owner.storage.remove(this.resource);
                    }
                    this.resource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally, so a second finalize call does nothing.
                    this.resource = null;
                }
            }
        } finally {
            super.finalize();
        }
    }
}
