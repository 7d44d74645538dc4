package com.telsator.repositories;

import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.util.LinkedList;
import java.util.List;

/**
 * Repository for storing objects that need to survive the Activity lifecycle.
 * Lifetime matches the one of the Application object.
 * <p/>
 * All class instances that may not be garbage-collected but never use them again should be added to this storage.
 * The user of this collection should free up the resources when not needed any longer and set the instance member to null.
 */
public class PersistentStorage {

    /**
     * Resources with a live ClosableReference. Every access is synchronized on this list, because
     * the finalizer thread removes entries.
     */
    List<Object> storage = new LinkedList<Object>();

    // issue downloads.
    private Object issueDownloadQueue = null;
    private Object issueDownloadRegister = null;
    private SQLiteDatabase database = null;

    /**
     * Throws UnsupportedOperationException if the instance is already in storage.
     */
    public <T extends Closeable> ClosableReference<T> createClosableReference(T instance) {
        return new ClosableReference<T>(this, instance);
    }

    public Object getIssueDownloadQueue() {
        return issueDownloadQueue;
    }

    public Object getIssueDownloadRegister() {
        return issueDownloadRegister;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return database;
    }

    public void setIssueDownloadQueue(final Object queue) {
        this.issueDownloadQueue = queue;
    }

    public void setIssueDownloadRegister(final Object register) {
        this.issueDownloadRegister = register;
    }

    public void setSQLiteDatabase(SQLiteDatabase instance) {
        this.database = instance;
    }

    /**
     * The unset methods only drop the reference; nothing here closes or frees the object.
     */
    public void unsetIssueDownloadQueue() {
        this.issueDownloadQueue = null;
    }

    public void unsetIssueDownloadRegister() {
        this.issueDownloadRegister = null;
    }

    public void unsetSQLiteDatabase() {
        this.database = null;
    }

}
