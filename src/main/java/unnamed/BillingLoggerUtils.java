/*
 * Builds short exception descriptions and billing log and event payloads. Each method is guarded
 * so that any failure is logged as a warning and turned into a null result instead of propagating.
 * The payload builders always set the required fields and set optional fields only when they hold
 * a non-default value.
 */
package unnamed;

public abstract class BillingLoggerUtils {

  public static final int DEFAULT_FLAG;

  static {
    DEFAULT_FLAG = 0;
    int mF = BillingLogSetup.mF;
  }

  /**
   * Returns the simple class name and the message joined by a colon, cut to 40 characters; a null
   * message becomes empty. E.g. an IllegalStateException with message "closed" gives
   * "IllegalStateException:closed". Null input returns null.
   */
  public static String describeException(Exception exception) {
    if (exception == null) {
      return null;
    }

    try {
      String exceptionType = exception.getClass().getSimpleName();
      String exceptionMessage = exception.getMessage();
      if (exceptionMessage == null) {
        exceptionMessage = "";
      }
      String combinedString = exceptionType + ":" + exceptionMessage;
      int level = BillingLog.level;
      if (combinedString.length() > 40) {
        combinedString = combinedString.substring(0, 40);
      }
      return combinedString;
    } catch (Throwable t) {
      BillingLog.logWarning("BillingLogger", "Unable to get truncated exception info", t);
      return null;
    }
  }

  /**
   * Always copies source and preference from contextParams. Sets accountId, logOrigin and message
   * only when they are non-zero or non-null, and sets broadcastAction only when it is not
   * BROADCAST_ACTION_UNSPECIFIED. A null contextParams or broadcastAction throws inside the try
   * and yields null.
   */
  public static LogPayload buildLogPayload(
      int logOrigin,
      int logLevel,
      LogContext contextParams,
      String message,
      BroadcastAction broadcastAction) {
    try {
      LogDetailsBuilder logBuilder = LogDetails.newBuilder();
      int contextSource = contextParams.source;
      // Every direct write to instance is preceded by copyOnWrite; keep that pairing for any field
      // added here.
      logBuilder.copyOnWrite();
      LogDetails.setSource((LogDetails) logBuilder.instance, contextSource);
      
      String preference = contextParams.preference;
      logBuilder.copyOnWrite();
      LogDetails.setPreference((LogDetails) logBuilder.instance, preference);
      
      int accountId = contextParams.accountId;
      if (accountId != 0) {
        logBuilder.copyOnWrite();
        LogDetails.setAccountId((LogDetails) logBuilder.instance, accountId);
      }
      
      if (logOrigin != 0) {
        logBuilder.copyOnWrite();
        LogDetails.setOrigin((LogDetails) logBuilder.instance, logOrigin);
      }
      
      if (message != null) {
        logBuilder.copyOnWrite();
        LogDetails.setMessage((LogDetails) logBuilder.instance, message);
      }

      LogPayloadBuilder responseBuilder = LogPayload.newBuilder();
      responseBuilder.setDetails(logBuilder);
      responseBuilder.copyOnWrite();
      LogPayload.setLogLevel((LogPayload) responseBuilder.instance, logLevel);
      
      if (!broadcastAction.equals(BroadcastAction.BROADCAST_ACTION_UNSPECIFIED)) {
        responseBuilder.copyOnWrite();
        LogPayload.setBroadcastAction((LogPayload) responseBuilder.instance, broadcastAction);
      }
      
      return (LogPayload) responseBuilder.build();
    } catch (Throwable t) {
      BillingLog.logWarning("BillingLogger", "Unable to create logging payload", t);
      return null;
    }
  }

  /**
   * Follows the same pattern for an event: the boundary type is always set, and the broadcast
   * action only when it is specified. This catch takes Exception rather than Throwable, so Errors
   * still propagate.
   */
  public static EventPayload buildEventPayload(int eventBoundaryType, BroadcastAction broadcastAction) {
    try {
      EventPayloadBuilder eventBuilder = EventPayload.newBuilder();
      eventBuilder.copyOnWrite();
      EventPayload.setEventBoundaryType((EventPayload) eventBuilder.instance, eventBoundaryType);
      
      if (!broadcastAction.equals(BroadcastAction.BROADCAST_ACTION_UNSPECIFIED)) {
        eventBuilder.copyOnWrite();
        EventPayload.setBroadcastAction((EventPayload) eventBuilder.instance, broadcastAction);
      }
      
      return (EventPayload) eventBuilder.build();
    } catch (Exception e) {
      BillingLog.logWarning("BillingLogger", "Unable to create logging payload", e);
      return null;
    }
  }
}
