/*
 * Decides how much of a document to lay out and whether the heap allows it. Documents at or above
 * either the leaf or the character threshold are virtualized. The requested page window starts at
 * 8 and only grows as pages near its end are requested. Memory checks read the heap through
 * HeapProbe, retry once after a GC, and throw the shared LayoutMemoryException when headroom is
 * still short.
 */
package net.telrario.office.wp.view;

final class WordPageLayoutBudget {
    static final long LARGE_DOCUMENT_CHARACTER_THRESHOLD = 8_388_608L;
    static final long LARGE_MODEL_LEAF_THRESHOLD = 100_000L;
    static final int INITIAL_PAGE_WINDOW = 8;
    static final int PREFETCH_PAGE_COUNT = 4;
    static final long MIN_HEAP_HEADROOM_BYTES = 64L * 1024L * 1024L;

    private static final HeapProbe RUNTIME_HEAP = new HeapProbe() {

        private final Runtime runtime = Runtime.getRuntime();

        @Override
        public void collectGarbage() {
            this.runtime.gc();
        }

        @Override
        public long freeMemory() {
            return this.runtime.freeMemory();
        }

        @Override
        public long maxMemory() {
            return this.runtime.maxMemory();
        }

        @Override
        public long totalMemory() {
            return this.runtime.totalMemory();
        }
    };

    /**
     * Marked volatile so a window grown on one thread is seen by the thread doing layout. The
     * initial value 8 admits pages 0 to 7.
     */
    private volatile int requestedPageCount = INITIAL_PAGE_WINDOW;

    public WordPageLayoutBudget() {
    }

    public static boolean shouldVirtualize(long modelLeafCount, long characterCount) {
        return modelLeafCount >= LARGE_MODEL_LEAF_THRESHOLD
                || characterCount >= LARGE_DOCUMENT_CHARACTER_THRESHOLD;
    }

    public boolean canLayoutNextPage(int pageIndex) {
        Runtime runtime = Runtime.getRuntime();
        return canLayoutNextPage(pageIndex, runtime.maxMemory(), runtime.totalMemory(),
                runtime.freeMemory());
    }

    public int getRequestedPageCount() {
        return this.requestedPageCount;
    }

    public boolean canLayoutNextPage(int pageIndex, long maxMemory, long totalMemory, long freeMemory) {
        return isPageRequested(pageIndex) && hasHeapHeadroom(maxMemory, totalMemory, freeMemory);
    }

    public static boolean hasHeapHeadroom(long maxMemory, long totalMemory, long freeMemory) {
        // A non-positive maximum is treated as unknown, and the check never blocks in that case.
        if (maxMemory <= 0L) {
            return true;
        }
        long boundedTotal = Math.max(0L, totalMemory);
        // Free memory is clamped to [0, total] so that used memory (total - free) is never
        // negative.
        long boundedFree = Math.max(0L, Math.min(freeMemory, boundedTotal));
        // For example, max 512MB, total 300MB and free 100MB give 200MB used and 312MB available.
        // The required headroom is min(256, max(64, 102.4)) = 102.4MB, so the result is true.
        long available = maxMemory - (boundedTotal - boundedFree);
        return Math.max(0L, available) > requiredHeapHeadroom(maxMemory);
    }

    public boolean isPageRequested(int pageIndex) {
        return pageIndex < this.requestedPageCount;
    }

    public void requestAllPages() {
        this.requestedPageCount = Integer.MAX_VALUE;
    }

    public boolean requestAroundPage(int pageIndex) {
        if (pageIndex < 0) {
            return false;
        }
        // The count is computed in long to avoid overflow near Integer.MAX_VALUE. For example,
        // pageIndex 10 gives 15, which requests pages 0 to 14.
        long desired = (long) pageIndex + PREFETCH_PAGE_COUNT + 1L;
        int desiredCount = desired >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) desired;
        // The window never shrinks. A request already covered returns false.
        if (desiredCount <= this.requestedPageCount) {
            return false;
        }
        this.requestedPageCount = desiredCount;
        return true;
    }

    public static void checkPageTransactionMemory(HeapProbe heap) {
        // Memory is checked only while a WordLayoutMemoryScope is active. Otherwise this call does
        // nothing.
        if (WordLayoutMemoryScope.isActive()) {
            requireHeapHeadroom(heap);
        }
    }

    public static void checkPageTransactionMemory() {
        checkPageTransactionMemory(RUNTIME_HEAP);
    }

    public static void requireHeapHeadroom(HeapProbe heap) {
        if (hasHeapHeadroom(heap.maxMemory(), heap.totalMemory(), heap.freeMemory())) {
            return;
        }
        // One collection is attempted, then the three-argument check throws if headroom is still
        // short.
        heap.collectGarbage();
        requireHeapHeadroom(heap.maxMemory(), heap.totalMemory(), heap.freeMemory());
    }

    public static void requireHeapHeadroom() {
        requireHeapHeadroom(RUNTIME_HEAP);
    }

    public static void requireHeapHeadroom(long maxMemory, long totalMemory, long freeMemory) {
        if (!hasHeapHeadroom(maxMemory, totalMemory, freeMemory)) {
            throw LayoutMemoryException.INSTANCE;
        }
    }

    private static long requiredHeapHeadroom(long maxMemory) {
        // For max 200MB this gives min(100, max(64, 40)) = 64MB. For max 100MB the cap at half
        // applies: min(50, 64) = 50MB.
        return Math.min(maxMemory / 2L,
                Math.max(MIN_HEAP_HEADROOM_BYTES, maxMemory / 5L));
    }

    interface HeapProbe {
        void collectGarbage();
        long freeMemory();
        long maxMemory();
        long totalMemory();
    }
}
