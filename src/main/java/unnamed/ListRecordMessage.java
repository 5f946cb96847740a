package unnamed;

import java.util.List;
import java.util.Objects;

/**
 * Protobuf-lite message with a list of {@link RecordEntry} values, a label and several numeric fields.
 */
public final class ListRecordMessage extends ProtoMessage2 {
    private static final ListRecordMessage DEFAULT_INSTANCE = new ListRecordMessage();
    private ProtoList entries = EmptyProtoList.EMPTY;
    private String label = "";
    private int presenceBits;
    private long startTime;
    private long endTime;
    private long sizeBytes;
    private long duration;
    private long sequence;
    private int flags;

    static {
        ProtoMessage2.registerDefaultInstance(ListRecordMessage.class,
                DEFAULT_INSTANCE);
    }

    /**
     * Creates a new builder.
     *
     * @return the builder
     */
    public static ListRecordMessageBuilder newBuilder() {
        return (ListRecordMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Replaces the entries list with a mutable copy when it is not mutable.
     */
    public final void ensureEntriesCapacity() {
        if (!((ProtoListBase) entries).mutable) {
            entries = entries.mutableCopyWithCapacity(entries.size() << 1);
        }
    }

    /**
     * Returns the entry list.
     *
     * @return the entry list
     */
    public List getEntryList() {
        return entries;
    }

    /**
     * Returns the number of entries.
     *
     * @return the count
     */
    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Returns the entry at the given index.
     *
     * @param index the index of the entry to return
     * @return the entry at the given index
     */
    public RecordEntry getEntry(int index) {
        return (RecordEntry) entries.get(index);
    }

    /**
     * Returns the label field value.
     *
     * @return the label value
     */
    public String getLabel() {
        return label;
    }

    /**
     * Checks whether the start_time field is present.
     *
     * @return true if start_time field is present, false otherwise
     */
    public boolean hasStartTime() {
        return (presenceBits & 2) != 0;
    }

    /**
     * Returns the start_time field value.
     *
     * @return the start_time value
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Checks whether the end_time field is present.
     *
     * @return true if end_time field is present, false otherwise
     */
    public boolean hasEndTime() {
        return (presenceBits & 4) != 0;
    }

    /**
     * Returns the end_time field value.
     *
     * @return the end_time value
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Checks whether the flags field is present.
     *
     * @return true if flags field is present, false otherwise
     */
    public boolean hasFlags() {
        return (presenceBits & 8) != 0;
    }

    /**
     * Returns the flags field value.
     *
     * @return the flags value
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Checks whether the duration field is present.
     *
     * @return true if duration field is present, false otherwise
     */
    public boolean hasDuration() {
        return (presenceBits & 32) != 0;
    }

    /**
     * Returns the duration field value.
     *
     * @return the duration value
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Checks whether the sequence field is present.
     *
     * @return true if sequence field is present, false otherwise
     */
    public boolean hasSequence() {
        return (presenceBits & 64) != 0;
    }

    /**
     * Returns the sequence field value.
     *
     * @return the sequence value
     */
    public long getSequence() {
        return sequence;
    }

    /**
     * Sets the entry at the given index.
     *
     * @param value the entry to set
     */
    public void setEntry(int index, RecordEntry value) {
        ensureEntriesCapacity();
        entries.set(index, value);
    }

    /**
     * Adds a new entry.
     *
     * @param value the entry to add
     */
    public void addEntry(RecordEntry value) {
        Objects.requireNonNull(value);
        ensureEntriesCapacity();
        entries.add(value);
    }

    /**
     * Adds all given entries.
     *
     * @param values the entries to add
     */
    public void addAllEntries(Iterable values) {
        ensureEntriesCapacity();
        WrapperBase.addAll(values, entries);
    }

    /**
     * Clears the entries.
     */
    public void clearEntries() {
        entries = EmptyProtoList.EMPTY;
    }

    /**
     * Removes the entry at the given index.
     *
     * @param index the index of the entry to remove
     */
    public void removeEntry(int index) {
        ensureEntriesCapacity();
        entries.remove(index);
    }

    /**
     * Sets the label field value.
     *
     * @param value the label field to set
     */
    public void setLabel(String value) {
        Objects.requireNonNull(value);
        presenceBits |= 1;
        label = value;
    }

    /**
     * Sets the start_time field value.
     *
     * @param value the start_time field to set
     */
    public void setStartTime(long value) {
        presenceBits |= 2;
        startTime = value;
    }

    /**
     * Sets the end_time field value.
     *
     * @param value the end_time field to set
     */
    public void setEndTime(long value) {
        presenceBits |= 4;
        endTime = value;
    }

    /**
     * Sets the sizeBytes field value.
     *
     * @param value the sizeBytes field to set
     */
    public void setSizeBytes(long value) {
        presenceBits |= 16;
        sizeBytes = value;
    }

    /**
     * Sets the duration field value.
     *
     * @param value the duration field to set
     */
    public void setDuration(long value) {
        presenceBits |= 32;
        duration = value;
    }

    /**
     * Sets the sequence field value.
     *
     * @param value the sequence field to set
     */
    public void setSequence(long value) {
        presenceBits |= 64;
        sequence = value;
    }

    /**
     * Returns the message info, a new instance, a new builder, the default instance or the
     * parser, depending on the given method.
     *
     * @param method the method to operate with
     * @return the requested object, or null for other methods
     */
    @Override
    public final Object dynamicMethod(int method) {
        switch (method - 1) {
            case 0: {
                return (byte) 1;
            }
            case 2: {
                final Object[] chunks = {
                        "", "", RecordEntry.class, "", "",
                        "", "", "", "", ""
                };
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", chunks);
            }
            case 3: {
                return new ListRecordMessage();
            }
            case 4: {
                return new ListRecordMessageBuilder(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 6: {
                return ProtoMessage2.parserFor(ListRecordMessage.class);
            }
        }
        return null;
    }
}
