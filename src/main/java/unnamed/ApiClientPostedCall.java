/* Conversion API client: a workbook task run on the client's task holder at index 3 (DelayedRunnable kind 5); no constructor reaches it, kept out of the build. */
package unnamed;

final class ApiClientPostedCall {
    // DelayedRunnable kind 5.
    static void kind5(Object target, Object payload) {
        RecoveredWorkbook recoveredWorkbook = (RecoveredWorkbook) target;
        WorkbookTask workbookTask = (WorkbookTask) payload;
        ((TypedHolder)recoveredWorkbook.holder).executeIndexed(workbookTask, 3);
    }
}
