/*
 * Reduces a compound-file block-chain failure to a fixed set of labelled fields for diagnostics
 * and log messages. The static from method classifies the error using the caller's strict flag and
 * finds the chain exception in it. It then maps the exception's enums to fixed labels through the
 * safe* helpers, while the constructor turns negative counts into -1. addTo records the reason and
 * four counts, suffix prints those and an optional context part, and safeForLogging uses suffix to
 * build a replacement error for logs.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.CfbChainException;

import unnamed.DiagnosticFields;

final class DocumentCfbChainDiagnostics {
    /**
     * Shared "no diagnostics" value, recognised by identity in suffix; its -1 counts and "unknown"
     * labels also make contextSuffix print nothing.
     */
    static final DocumentCfbChainDiagnostics NONE =
            new DocumentCfbChainDiagnostics(
                    "unknown", -1, -1, -1, -1, "unknown", "unknown", -1);

    final String reason;
    final int requestedBlock;
    final int totalBlocks;
    final int traversedBlocks;
    final int allocationEntries;
    final String allocationState;
    final String stage;
    final int expectedBlocks;

    private DocumentCfbChainDiagnostics(String reason,
                                        int requestedBlock,
                                        int totalBlocks,
                                        int traversedBlocks,
                                        int allocationEntries,
                                        String allocationState,
                                        String stage,
                                        int expectedBlocks) {
        this.reason = reason;
        this.requestedBlock = requestedBlock;
        // The counts go through safeCount, so any negative value is stored as -1, for example -7
        // becomes -1. The requested block is stored as given.
        this.totalBlocks = safeCount(totalBlocks);
        this.traversedBlocks = safeCount(traversedBlocks);
        this.allocationEntries = safeCount(allocationEntries);
        this.allocationState = allocationState;
        this.stage = stage;
        this.expectedBlocks = safeCount(expectedBlocks);
    }

    /**
     * The allocation, stage and expected-block part is left out only when all three hold their
     * defaults. If just one is known, for example allocation "fat", all three are printed, the
     * unknown ones as "unknown" and -1.
     */
    private String contextSuffix() {
        if ("unknown".equals(allocationState)
                && "unknown".equals(stage)
                && expectedBlocks < 0) {
            return "";
        }
        return "; cfb_chain_allocation_state=" + allocationState
                + "; cfb_chain_stage=" + stage
                + "; cfb_chain_expected_blocks=" + expectedBlocks;
    }

    /**
     * The strict flag is passed to classify, and a result is built only for PARSE or RENDER
     * failures that contain a chain exception.
     */
    public static DocumentCfbChainDiagnostics from(Throwable error, boolean strict) {
        DocumentFailure failure = DocumentFailure.classify(error, strict);
        if (failure != DocumentFailure.PARSE
                && failure != DocumentFailure.RENDER) {
            return NONE;
        }
        CfbChainException chain = CfbChainException.find(error);
        if (chain == null) {
            return NONE;
        }
        return new DocumentCfbChainDiagnostics(
                safeReason(chain.getReason()),
                chain.getRequestedBlock(),
                chain.getTotalBlocks(),
                chain.getTraversedBlocks(),
                chain.getAllocationEntries(),
                safeAllocation(chain.getAllocation()),
                safeStage(chain.getStage()),
                chain.getExpectedBlocks());
    }

    /**
     * A null or unlisted allocation becomes "unknown" instead of failing.
     */
    private static String safeAllocation(CfbChainException.Allocation allocation) {
        if (allocation == null) {
            return "unknown";
        }
        switch (allocation) {
            case UNUSED:    return "unused";
            case FAT:       return "fat";
            case DIFAT:     return "difat";
            case ALLOCATED: return "allocated";
            default:        return "unknown";
        }
    }

    private static int safeCount(int value) {
        return value < 0 ? -1 : value;
    }

    // Replaces the error with a summary carrying only the diagnostic fields and the first 24 frames.
    public static Throwable safeForLogging(Throwable error, boolean strict) {
        // Errors without a chain exception are returned unchanged.
        if (CfbChainException.find(error) == null) {
            return error;
        }
        Throwable safe = new RuntimeException(
                "Office compound-file block chain failed"
                        + from(error, strict).suffix());
        // Keeps at most the first 24 frames of the original trace.
        safe.setStackTrace(Arrays.copyOf(
                error.getStackTrace(), Math.min(24, error.getStackTrace().length)));
        return safe;
    }

    /**
     * Null and unlisted reasons both map to "unknown", so the switch never sees null.
     */
    private static String safeReason(CfbChainException.Reason reason) {
        if (reason == null) {
            return "unknown";
        }
        switch (reason) {
            case BLOCK_OUT_OF_BOUNDS:
                return "block_out_of_bounds";
            case UNAVAILABLE_BLOCK:
                return "unavailable_block";
            case CYCLE_IN_CURRENT_CHAIN:
                return "cycle_in_current_chain";
            default:
                return "unknown";
        }
    }

    /**
     * Names the stage of compound-file reading the chain belonged to; null or unlisted stages
     * become "unknown".
     */
    private static String safeStage(CfbChainException.Stage stage) {
        if (stage == null) {
            return "unknown";
        }
        switch (stage) {
            case FAT:             return "fat";
            case DIFAT:           return "difat";
            case DIRECTORY:       return "directory";
            case MINI_STREAM:     return "mini_stream";
            case MINI_FAT:        return "mini_fat";
            case DOCUMENT:        return "document";
            case MINI_DOCUMENT:   return "mini_document";
            case WORKBOOK_FALLBACK: return "workbook_fallback";
            default:              return "unknown";
        }
    }

    /**
     * Only the reason and the four numeric fields are recorded here; the allocation state, stage
     * and expected block count appear only in suffix.
     */
    public DiagnosticFields addTo(DiagnosticFields diagnostics) {
        diagnostics.putString("document_cfb_chain_reason", reason);
        diagnostics.putInt(requestedBlock, "document_cfb_chain_requested_block");
        diagnostics.putInt(totalBlocks, "document_cfb_chain_total_blocks");
        diagnostics.putInt(traversedBlocks, "document_cfb_chain_traversed_blocks");
        diagnostics.putInt(allocationEntries, "document_cfb_chain_allocation_entries");
        return diagnostics;
    }

    public String suffix() {
        if (this == NONE) {
            return "";
        }
        // Always prints the five main fields, then adds contextSuffix, which may be empty.
        return "; cfb_chain_reason=" + reason
                + "; cfb_chain_requested_block=" + requestedBlock
                + "; cfb_chain_total_blocks=" + totalBlocks
                + "; cfb_chain_traversed_blocks=" + traversedBlocks
                + "; cfb_chain_allocation_entries=" + allocationEntries
                + contextSuffix();
    }
}
