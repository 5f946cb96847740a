/* Crashlytics session event: a copy of an event with its execution detail replaced (SwitchingFunction kind 0); no constructor reaches it, kept out of the build. */
package unnamed;

import java.util.List;

final class CrashlyticsEventExecution {
    // SwitchingFunction kind 0.
    static Object kind0(Object target, Object request) {
        // Stays null when the required binaries list is missing, so the caller gets null instead
        // of a rebuilt event.
        Object appLogger = null;
        SessionEvent sessionEvent = (SessionEvent) target;
        ExecutionDetail executionDetail = (ExecutionDetail) request;
        // Builders copy the event and its app section, so every field other than the execution
        // info carries over unchanged.
        SessionEventBuilder fromStatusCode = sessionEvent.toBuilder();
        AppInfo appInfo = sessionEvent.app;
        AppInfoBuilder appInfoBuilder = appInfo.toBuilder();
        ExecutionInfo executionInfo = appInfo.execution;
        List list = executionInfo.threads;
        ExceptionInfo topLeadingAnchor = executionInfo.exception;
        ExitInfo bottomTrailingAnchor = executionInfo.exitInfo;
        SignalInfo statusCache = executionInfo.signal;
        List backgroundPainter = executionInfo.binaries;
        // Binaries are required: without them, a missing-properties message naming binaries goes
        // to ErrorReporter2 and nothing is built.
        if (backgroundPainter == null) {
            StringBuilder sb = new StringBuilder();
            if (backgroundPainter == null) {
                sb.append(" binaries");
            }
            ErrorReporter2.report(StringIndexHelper.prepend(sb, "Missing required properties:"));
        } else {
            // Threads, exception, exit info, signal and binaries are kept from the old execution
            // info, and the request's detail goes in the fourth argument.
            appInfoBuilder.execution = new ExecutionInfo(list, topLeadingAnchor, bottomTrailingAnchor, executionDetail, statusCache, backgroundPainter);
            fromStatusCode.app = appInfoBuilder.build();
            appLogger = fromStatusCode.build();
        }
        return appLogger;
    }
}
