/*
 * One Iterator with three behaviours chosen by the constructor. Mode 0 walks a KeyedView's map
 * entries and returns KeyValueEntry objects whose value refers to the backing store by key. Mode 1
 * pulls CsvRecords from a CsvParserSource one at a time and keeps a read-ahead record. Any other
 * mode wraps a CsvRecordSource's entry iterator in EntryWrapper and tells the source when an entry
 * is removed. current holds the wrapped iterator in modes 0 and 2, and the pending record in mode
 * 1.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MultiModeIterator implements Iterator {
    /**
     * Only 0 and 1 are tested; every other value takes the default branches, which is how mode 2
     * works.
     */
    public byte mode;
    public Object current;
    public final Object source;

    /**
     * Here the iterator is stored without the null check that mode 0 applies.
     */
    public MultiModeIterator(CsvRecordSource ref, Iterator it) {
        this.mode = 2;
        this.current = it;
        this.source = ref;
    }

    public MultiModeIterator(KeyedView ref, Iterator ite) {
        this.mode = 0;
        this.source = ref;
        this.mode = 0;
        // A null iterator fails at once with a NullPointerException whose message is "iterator".
        this.current = (Iterator) Objects.requireNonNull(ite, "iterator");
    }

    /**
     * current starts null, so the first hasNext or next call reads the first record.
     */
    public MultiModeIterator(CsvParserSource csvParserSource) {
        this.mode = 1;
        this.source = csvParserSource;
    }

    @Override
    public final boolean hasNext() {
        boolean leftResult;
        switch (mode) {
            case 0: {
                leftResult = ((Iterator) this.current).hasNext();
                break;
            }
            // In mode 1, hasNext reads a record ahead and stores it in current, so the next call
            // to next returns it instead of reading again. A closed stream reports false without
            // reading.
            case 1: {
                leftResult = false;
                boolean closed = ((CsvParserSource) source).input.stream.closed;
                if (!closed) {
                    Object obj;
                    if ((CsvRecord) current != null) {
                        obj = (CsvRecord) current;
                    } else {
                        obj = readRecord();
                        current = obj;
                    }
                    if (obj != null) {
                        leftResult = true;
                    }
                }
                break;
            }
            default: {
                leftResult = ((Iterator) this.current).hasNext();
                break;
            }
        }
        return leftResult;
    }

    /**
     * Iterator methods cannot throw checked exceptions, so an IOException from the parser is
     * wrapped in UncheckedIOException.
     */
    public final CsvRecord readRecord() {
        CsvParserSource parser = (CsvParserSource) source;
        try {
            return parser.nextRecord();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public final Object next() {
        byte mode = this.mode;
        switch (mode) {
            case 0: {
                // Only the entry's key is used; the value is looked up later through StoreValueRef
                // against the backing store.
                Object key = ((Map.Entry) ((Iterator) this.current).next()).getKey();
                BackingStore store = ((KeyedView) source).backing;
                StoreValueRef valueRef = new StoreValueRef(store, key);
                return new KeyValueEntry(key, valueRef);
            }
            case 1: {
                boolean closed = ((CsvParserSource) source).input.stream.closed;
                CsvRecord csvRecord = null;
                if (!closed) {
                    CsvRecord pending = (CsvRecord) current;
                    // current is cleared before returning, so a record read ahead by hasNext is
                    // returned only once.
                    current = null;
                    if (pending == null) {
                        CsvRecord nextRecord = readRecord();
                        if (nextRecord != null) {
                            csvRecord = nextRecord;
                        } else {
                            // The parser has no more records: Log2.fail is called, and csvRecord
                            // stays null on this path.
                            Log2.fail("No more CSV records available");
                        }
                    } else {
                        csvRecord = pending;
                    }
                } else {
                    // Calling next after the parser has closed goes to Log2.fail, and no record is
                    // read.
                    Log2.fail("CSVParser has been closed");
                }
                return csvRecord;
            }
            default: {
                Map.Entry entry = (Map.Entry) ((Iterator) this.current).next();
                return new EntryWrapper(entry);
            }
        }
    }

    @Override
    public final void remove() {
        switch (mode) {
            case 0: {
                ((Iterator) this.current).remove();
                return;
            }
            case 1: {
                // Records read from a parser cannot be removed.
                throw new UnsupportedOperationException();
            }
            // The wrapped iterator removes the entry first, and only then is the source notified
            // through onEntryRemoved.
            default:
                ((Iterator) this.current).remove();
                ((CsvRecordSource) source).onEntryRemoved();
                return;
        }

    }
}
