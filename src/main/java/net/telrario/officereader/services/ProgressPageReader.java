/*
 * Implements PageReader over Paper books in one cache directory. Each call opens the named book
 * under that directory and deletes, reads or writes a single key. A read that yields null returns
 * the caller's default instead.
 */
package net.telrario.officereader.services;

import io.paperdb.Paper;

import unnamed.PageReader;

public final class ProgressPageReader implements PageReader {
    private final String cacheDir;

    public ProgressPageReader(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public void delete(String bookName, String key) {
        Paper.bookOn(this.cacheDir, bookName).delete(key);
    }

    @Override
    public Object read(String bookName, String key, Object defaultValue) {
        Object result = Paper.bookOn(this.cacheDir, bookName).read(key, defaultValue);
        return result == null ? defaultValue : result;
    }

    @Override
    public void write(String bookName, String key, Object value) {
        Paper.bookOn(this.cacheDir, bookName).write(key, value);
    }
}
