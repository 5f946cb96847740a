/*
 * Describes a broken compound-file block chain using small scalar facts: reason, requested block,
 * counts and allocation of the target block. The stage and expected block count are added later by
 * atStage, which wraps the unstaged failure in a staged copy. The Word and XLS markers then
 * classify particular shapes. Markers that mutate this object return this. The isPrimary* queries
 * combine a marker with a strict check of the cause chain, so a failure only qualifies when its
 * causes are exact copies of itself. RegularDocumentClaims tracks the sectors of one traversal so
 * that atStage can flag a request for a sector that traversal already claimed.
 */
package net.telrario.office.util;

import java.io.IOException;
import java.util.BitSet;

/**
 * A compound-file stream requested a block that is not available. Callers may further qualify the
 * failure as a Word header-locator or stream-collision case, or as one of the XLS shapes below.
 */
public final class CfbChainException extends IOException {
    /**
     * These three flags are set only by the atPrimaryXls* markers. Each is read only through its
     * isPrimaryXls* query, which also checks the cause chain or its repetition.
     */
    private boolean primaryXlsDirectory;
    private boolean primaryXlsFirstDocumentCollision;
    private boolean primaryXlsFirstFat;
    /**
     * Mutable, unlike the diagnostic fields. It moves from NONE to a locator or collision value,
     * then to its PRIMARY form through atPrimaryWordContainer.
     */
    private WordOrigin wordOrigin = WordOrigin.NONE;
    private final Reason reason;
    /**
     * Kept raw, not normalized, so negative values survive; atPrimaryXlsDirectory tests for values
     * below -4.
     */
    private final int requestedBlock;
    private final int totalBlocks;
    private final int traversedBlocks;
    private final int allocationEntries;
    private final Allocation allocation;
    private final Stage stage;
    private final int expectedBlocks;

    private CfbChainException(Reason reason, int requestedBlock, int totalBlocks, int traversedBlocks,
            int allocationEntries, Allocation allocation, Stage stage, int expectedBlocks) {
        super("Invalid compound-file block chain");
        this.reason = reason;
        this.requestedBlock = requestedBlock;
        // Every negative count collapses to -1, meaning unknown. A null allocation or stage
        // becomes UNKNOWN, but a null reason is stored as is.
        this.totalBlocks = totalBlocks < 0 ? -1 : totalBlocks;
        this.traversedBlocks = traversedBlocks < 0 ? -1 : traversedBlocks;
        this.allocationEntries = allocationEntries < 0 ? -1 : allocationEntries;
        this.allocation = allocation == null ? Allocation.UNKNOWN : allocation;
        this.stage = stage == null ? Stage.UNKNOWN : stage;
        this.expectedBlocks = expectedBlocks < 0 ? -1 : expectedBlocks;
    }

    /** Returns the allocation category of the requested block. */
    public static Allocation allocationOf(CfbChainException exception) {
        return exception.allocation;
    }

    /** Adds the compound-file stage once, without replacing a more precise inner stage. */
    public static IOException atStage(IOException exception, Stage stage, int expectedBlocks) {
        if (!(exception instanceof CfbChainException)) {
            return exception;
        }
        CfbChainException cause = (CfbChainException) exception;
        // Because && binds tighter than ||, the exception is returned unchanged when it is already
        // staged, or when the call adds neither a stage nor an expected count. For example, stage
        // null with expectedBlocks 5 still produces a copy, with stage UNKNOWN and expected 5.
        if (cause.stage != Stage.UNKNOWN || (stage == null || stage == Stage.UNKNOWN) && expectedBlocks < 0) {
            return exception;
        }
        // The copy keeps every diagnostic field of the unstaged cause. The cause itself is not
        // modified.
        CfbChainException staged =
                new CfbChainException(
                        cause.reason, cause.requestedBlock, cause.totalBlocks,
                        cause.traversedBlocks, cause.allocationEntries, cause.allocation,
                        stage, expectedBlocks);
        // Chaining the unstaged original as cause is the shape that hasCleanBlockRemovalCause
        // later looks for. The reused stack trace points at the original detection site.
        staged.initCause(cause);
        staged.setStackTrace(cause.getStackTrace());
        return staged;
    }

    /** Returns the number of allocation-table entries, or -1. */
    public static int allocationEntriesOf(CfbChainException exception) {
        return exception.allocationEntries;
    }

    /** Returns the expected block count of the stream, or -1. */
    public static int expectedBlocksOf(CfbChainException exception) {
        return exception.expectedBlocks;
    }

    /** Returns why the block chain failed. */
    public static Reason reasonOf(CfbChainException exception) {
        return exception.reason;
    }

    /** Returns the block requested by the failing chain. */
    public static int requestedBlockOf(CfbChainException exception) {
        return exception.requestedBlock;
    }

    /** Returns the compound-file stage when it was identified. */
    public static Stage stageOf(CfbChainException exception) {
        return exception.stage;
    }

    /** Returns the bounded-search diagnostic, without following an unknown cause chain indefinitely. */
    public static CfbChainException find(Throwable error) {
        for (int depth = 0; error != null && depth < 32; depth++, error = error.getCause()) {
            if (error instanceof CfbChainException) {
                return (CfbChainException) error;
            }
        }
        return null;
    }

    /** Returns the total block count, or -1. */
    public static int totalBlocksOf(CfbChainException exception) {
        return exception.totalBlocks;
    }

    /** Returns the number of blocks traversed before the failure, or -1. */
    public static int traversedBlocksOf(CfbChainException exception) {
        return exception.traversedBlocks;
    }

    /**
     * Accepts only a cause chain of two unstaged copies of this failure, the innermost one without
     * traversal or allocation details, and nothing suppressed.
     */
    private boolean hasCleanBlockRemovalCause() {
        // The expected shape is this (possibly staged) failure, then an unstaged copy with
        // identical fields, then an unstaged innermost one without traversal or allocation data
        // and without a cause. The middle link's expectedBlocks is not compared.
        if (getSuppressed().length != 0) {
            return false;
        }
        Throwable removedBlock = getCause();
        if (!(removedBlock instanceof CfbChainException)) {
            return false;
        }
        CfbChainException removal = (CfbChainException) removedBlock;
        if (removal.stage != Stage.UNKNOWN
                || removal.reason != reason
                || removal.requestedBlock != requestedBlock
                || removal.totalBlocks != totalBlocks
                || removal.traversedBlocks != traversedBlocks
                || removal.allocation != allocation
                || removal.allocationEntries != allocationEntries
                || removal.getSuppressed().length != 0) {
            return false;
        }
        Throwable removalFailure = removal.getCause();
        if (!(removalFailure instanceof CfbChainException)) {
            return false;
        }
        CfbChainException rejectedBlock = (CfbChainException) removalFailure;
        // The innermost link must end the chain and must carry only reason, requested block and
        // total, which pins down a failure thrown with no traversal context.
        return rejectedBlock.stage == Stage.UNKNOWN
                && rejectedBlock.reason == reason
                && rejectedBlock.requestedBlock == requestedBlock
                && rejectedBlock.totalBlocks == totalBlocks
                && rejectedBlock.traversedBlocks == -1
                && rejectedBlock.allocationEntries == -1
                && rejectedBlock.allocation == Allocation.UNKNOWN
                && rejectedBlock.getCause() == null
                && rejectedBlock.getSuppressed().length == 0;
    }

    /** Sets the Word-specific origin of the failure. */
    public static void setWordOrigin(CfbChainException exception, WordOrigin origin) {
        exception.wordOrigin = origin;
    }

    /** Creates a FAT-stage failure; a request at or beyond the FAT capacity is marked as a header locator. */
    public static CfbChainException outOfRangeHeaderFat(
            int requestedBlock, int totalBlocks, int expectedBlocks) {
        CfbChainException failure =
                new CfbChainException(
                        Reason.BLOCK_OUT_OF_BOUNDS, requestedBlock, totalBlocks, -1, -1,
                        Allocation.UNKNOWN, Stage.FAT, expectedBlocks);
        // For example, requested 10, total 8 and expected 8 become HEADER_LOCATOR. Requested 7
        // does not, and neither does expected 0, since each count must be positive and expected
        // cannot exceed total.
        if (totalBlocks > 0 && expectedBlocks > 0 && expectedBlocks <= totalBlocks
                && requestedBlock >= totalBlocks) {
            failure.wordOrigin = WordOrigin.HEADER_LOCATOR;
        }
        return failure;
    }

    /** Promotes a Word origin to its primary form after identifying the container as Word. */
    public CfbChainException atPrimaryWordContainer() {
        // Other origins, including values that are already PRIMARY, are left untouched, so
        // repeated calls are harmless.
        if (wordOrigin == WordOrigin.HEADER_LOCATOR) {
            wordOrigin = WordOrigin.PRIMARY_HEADER_LOCATOR;
        } else if (wordOrigin == WordOrigin.STREAM_COLLISION) {
            wordOrigin = WordOrigin.PRIMARY_STREAM_COLLISION;
        }
        return this;
    }

    /** Marks a directory request outside the existing FAT container. */
    public CfbChainException atPrimaryXlsDirectory() {
        // Plain assignment, so a call on a non-matching failure also clears a flag set earlier.
        primaryXlsDirectory =
                stage == Stage.DIRECTORY
                        && reason == Reason.BLOCK_OUT_OF_BOUNDS
                        && requestedBlock < -4
                        && traversedBlocks > 0
                        && totalBlocks > 0
                        && allocationEntries > 0
                        && allocation == Allocation.UNKNOWN;
        return this;
    }

    /**
     * Marks an XLS document chain whose first requested block is already allocated elsewhere.
     */
    public CfbChainException atPrimaryXlsDocument() {
        // Matches a document-stage chain that fails on its very first block, with traversed 0,
        // because that block is allocated to something else. The block must be inside the total,
        // and the total cannot exceed the allocation entries. Like the directory marker, it
        // reassigns the flag each time.
        primaryXlsFirstDocumentCollision =
                stage == Stage.DOCUMENT
                        && reason == Reason.UNAVAILABLE_BLOCK
                        && allocation == Allocation.ALLOCATED
                        && traversedBlocks == 0
                        && requestedBlock >= 0
                        && requestedBlock < totalBlocks
                        && totalBlocks <= allocationEntries
                        && expectedBlocks > 0
                        && expectedBlocks <= totalBlocks;
        return this;
    }

    /** Marks a FAT-stream chain whose first block is merely behind the regular-FAT boundary. */
    public CfbChainException atPrimaryXlsFirstFat(int firstFatBlock, int headerFatBlocks,
                                                  int declaredFatBlocks) {
        // Unlike the other XLS markers this one only ever sets its flag. For example,
        // firstFatBlock 3, headerFatBlocks 3 and declaredFatBlocks 2 match a FAT failure with
        // requested 3, total 3 and expected 2.
        if (stage == Stage.FAT
                && reason == Reason.BLOCK_OUT_OF_BOUNDS
                && requestedBlock == firstFatBlock
                && firstFatBlock >= headerFatBlocks
                && headerFatBlocks > 0
                && totalBlocks == headerFatBlocks
                && expectedBlocks == declaredFatBlocks
                && declaredFatBlocks > 0
                && declaredFatBlocks <= headerFatBlocks
                && traversedBlocks == 0
                && allocationEntries == 0
                && allocation == Allocation.UNKNOWN) {
            primaryXlsFirstFat = true;
        }
        return this;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public int getAllocationEntries() {
        return allocationEntries;
    }

    public int getExpectedBlocks() {
        return expectedBlocks;
    }

    public Reason getReason() {
        return reason;
    }

    public int getRequestedBlock() {
        return requestedBlock;
    }

    public Stage getStage() {
        return stage;
    }

    public int getTotalBlocks() {
        return totalBlocks;
    }

    public int getTraversedBlocks() {
        return traversedBlocks;
    }

    public boolean isPrimaryWordFatOutsideSource() {
        // Requires the bare failure created by outOfRangeHeaderFat and promoted by
        // atPrimaryWordContainer. Any cause, including a staging copy's, disqualifies it.
        return wordOrigin == WordOrigin.PRIMARY_HEADER_LOCATOR && getCause() == null && getSuppressed().length == 0;
    }

    public boolean isPrimaryWordStreamCollision() {
        // The collision origin is set only on a staged copy by RegularDocumentClaims, so this also
        // demands the two-level unstaged cause chain.
        return wordOrigin == WordOrigin.PRIMARY_STREAM_COLLISION && hasCleanBlockRemovalCause();
    }

    /** True when the whole cause chain, at most eight deep, repeats this failure without suppressed errors. */
    public boolean isPrimaryXlsBrokenDirectory() {
        if (!primaryXlsDirectory) {
            return false;
        }
        // The walk starts with this object. For example, a lone failure passes at depth 0 and ends
        // on its null cause. A ninth link, or any non-chain cause, fails the check.
        Throwable current = this;
        int depth = 0;
        while (current != null) {
            if (depth >= 8 || !(current instanceof CfbChainException)) {
                return false;
            }
            CfbChainException link = (CfbChainException) current;
            // Only reason and requested block must repeat; counts and stage may differ between
            // links.
            if (link.reason != reason || link.requestedBlock != requestedBlock || link.getSuppressed().length != 0) {
                return false;
            }
            current = current.getCause();
            depth++;
        }
        return true;
    }

    public boolean isPrimaryXlsFirstDocumentCollision() {
        // The flag alone is not enough; the failure must also sit on the clean two-copy cause
        // chain.
        return primaryXlsFirstDocumentCollision && hasCleanBlockRemovalCause();
    }

    public boolean isPrimaryXlsFirstFatOutsideSource() {
        return primaryXlsFirstFat && hasCleanBlockRemovalCause();
    }

    public CfbChainException(Reason reason, int requestedBlock, int totalBlocks, int traversedBlocks,
            int allocationEntries, Allocation allocation) {
        // Public construction always produces an unstaged failure with unknown expected count;
        // stage and expected count come only from atStage.
        this(reason, requestedBlock, totalBlocks, traversedBlocks, allocationEntries, allocation,
                Stage.UNKNOWN, -1);
    }

    public CfbChainException(Reason reason, int requestedBlock, int totalBlocks, int traversedBlocks,
            int allocationEntries) {
        this(reason, requestedBlock, totalBlocks, traversedBlocks, allocationEntries, Allocation.UNKNOWN);
    }

    /** What occupies the block where a chain requested one. */
    public enum Allocation {
        UNKNOWN, UNUSED, FAT, DIFAT, ALLOCATED
    }

    /** Why the block chain could not supply the required source bytes. */
    public enum Reason {
        BLOCK_OUT_OF_BOUNDS, UNAVAILABLE_BLOCK, CYCLE_IN_CURRENT_CHAIN
    }

    /** Workflow stage used only to attribute a caught compound-file failure. */
    public enum Stage {
        UNKNOWN, FAT, DIFAT, DIRECTORY, MINI_STREAM, MINI_FAT, DOCUMENT, MINI_DOCUMENT,
        WORKBOOK_FALLBACK
    }

    private enum WordOrigin {
        NONE,
        HEADER_LOCATOR,
        PRIMARY_HEADER_LOCATOR,
        STREAM_COLLISION,
        PRIMARY_STREAM_COLLISION
    }

    /**
     * Sectors claimed by the current traversal, one bit per sector.
     */
    public static final class RegularDocumentClaims {
        /**
         * Indexed by sector number and grown on demand. It belongs to one traversal, so a fresh
         * instance is needed per chain walk.
         */
        private final java.util.BitSet sectors = new java.util.BitSet();

        /**
         * Stages the failure and marks it as a stream collision when the requested block was already
         * claimed by this traversal.
         */
        public IOException atStage(IOException exception, Stage stage, int expectedBlocks) {
            IOException staged = CfbChainException.atStage(exception, stage, expectedBlocks);
            // Only a copy freshly made by this call qualifies; already staged or non-chain
            // exceptions pass through unmarked.
            if (staged != exception && staged instanceof CfbChainException) {
                CfbChainException exact = (CfbChainException) staged;
                // The chain must have stopped partway, with traversed blocks above zero and below
                // expected, on an allocated in-range block that this traversal recorded itself.
                // For example, total 8, expected 4, traversed 2 and requested 5 qualify when
                // sector 5 was recorded.
                if (CfbChainException.stageOf(exact) == Stage.DOCUMENT
                        && CfbChainException.reasonOf(exact) == Reason.UNAVAILABLE_BLOCK
                        && CfbChainException.allocationOf(exact) == Allocation.ALLOCATED
                        && CfbChainException.requestedBlockOf(exact) >= 0
                        && CfbChainException.requestedBlockOf(exact)
                                < CfbChainException.totalBlocksOf(exact)
                        && CfbChainException.totalBlocksOf(exact)
                                <= CfbChainException.allocationEntriesOf(exact)
                        && CfbChainException.traversedBlocksOf(exact) > 0
                        && CfbChainException.traversedBlocksOf(exact)
                                < CfbChainException.expectedBlocksOf(exact)
                        && CfbChainException.expectedBlocksOf(exact)
                                <= CfbChainException.totalBlocksOf(exact)
                        && sectors.get(CfbChainException.requestedBlockOf(exact))) {
                    // The mark goes on the staged copy that is returned, not on the original
                    // exception passed in.
                    CfbChainException.setWordOrigin(exact, WordOrigin.STREAM_COLLISION);
                }
            }
            return staged;
        }

        /** Records one sector as claimed by the current traversal. */
        public void record(int sector) {
            // BitSet.set throws IndexOutOfBoundsException for a negative sector, so only
            // non-negative sector numbers can be recorded.
            sectors.set(sector);
        }
    }
}
