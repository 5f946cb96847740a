/*
 * Callable that summarizes at most the first 200 characters of a text and logs the outcome, using
 * a start time taken before summarizing. On success the summary goes into the logged event details
 * and is returned. On a RuntimeException, an event with no details and UNKNOWN_ERROR is logged and
 * the exception is rethrown.
 */
package unnamed;

import android.os.SystemClock;

import java.util.concurrent.Callable;

public final class TextClassifierTask implements Callable {
    public final EventLogger reporter;
    public final TextSummarizer summarizer;
    public final String text;
    public final boolean reportingEnabled;

    public TextClassifierTask(final EventLogger reporter,
                final TextSummarizer summarizer,
                final String text,
                final boolean reportingEnabled) {
        this.reporter = reporter;
        this.summarizer = summarizer;
        this.text = text;
        this.reportingEnabled = reportingEnabled;
    }

    @Override
    public final Object call() throws TaskException {
        final var reporter = this.reporter;
        final var summarizer = this.summarizer;
        final var text = this.text;
        final var reportingEnabled = this.reportingEnabled;

        // Record the system time for reporting purposes.
        var t1 = SystemClock.elapsedRealtime();

        String summary;
        try {
            // Only the first 200 characters are processed.
            summary = summarizer.summarize(text.substring(0, Math.min(text.length(), 200)), 0.50f);
            var log = new EventDetailsBuilder();

            var eventData = new OutputDetailsBuilder();
            eventData.output = summary;

            log.outputDetails = new OutputDetails(eventData);

            // This call is inside the try, so a RuntimeException from logEvent itself leads to a
            // second, UNKNOWN_ERROR log before the rethrow.
            reporter.logEvent(t1, reportingEnabled, new EventDetails(log), ErrorCode.NO_ERROR);
        } catch (RuntimeException ex) {
            reporter.logEvent(t1, reportingEnabled, null, ErrorCode.UNKNOWN_ERROR);
            throw ex;
        }

        return summary;
    }
}
