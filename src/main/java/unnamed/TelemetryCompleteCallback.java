/*
 * Builds a telemetry record for one finished API call and queues it on the connection manager's
 * handler. The constructor captures the method id, the client key and the start times. onComplete,
 * run when the call finishes, checks that telemetry is on at the manager, server and client
 * levels. It then turns the result into status and connection error codes, adds timing if that is
 * allowed, and posts the entry as message 18. selectTelemetryConfig decides for each client
 * whether this method id may be logged.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.common.api.Status;

public final class TelemetryCompleteCallback implements CompletionListener {
   public final ApiConnectionManager client;
   public final short apiId;
   public final ClientApiKey clientKey;
   public final long startMillis;
   public final long startElapsed;

   public TelemetryCompleteCallback(ApiConnectionManager client, int apiId, ClientApiKey clientKey, long startTimeMs, long startElapsedTimeMs) {
      this.client = client;
      this.apiId = (short) apiId;
      this.clientKey = clientKey;
      this.startMillis = startTimeMs;
      this.startElapsed = startElapsedTimeMs;
   }

   // Returns the client's telemetry config if this method may still be logged, else null.
   public static TelemetryConfig selectTelemetryConfig(ApiClientConnection clientInfo, BaseServiceClient client, int id) {
      TelemetryConfig config = client.getTelemetryConfiguration();
      if (config != null && config.invocationTelemetryEnabled) {
         // A non-null allowlist takes precedence, and the denylist is then ignored. Example:
         // allowlist {3, 7} accepts id 7 and rejects id 5.
         int[] allow = config.methodAllowlist;
         int i = 0;
         if (allow != null) {
            while (true) {
               if (i >= allow.length) {
                  return null;
               }
               if (allow[i] == id) {
                  break;
               }
               i++;
            }
         } else {
            int[] deny = config.methodDenylist;
            if (deny != null) {
               for (; i < deny.length; i++) {
                  if (deny[i] == id) {
                     return null;
                  }
               }
            }
         }
         // Even an allowed method is refused once the connection's invocation count reaches the
         // configured maximum.
         if (clientInfo.invocationCount < config.maxInvocationsLogged) {
            return config;
         }
      }
      return null;
   }

   @Override
   public final void onComplete(Result2 result) {
      ApiConnectionManager manager = this.client;
      if (manager.isTelemetryEnabled()) {
         RootTelemetryConfig serverConfig = (RootTelemetryConfig) ContentInfoHolder2.getInstance().config;
         // With no server config, logging goes ahead with the defaults set below.
         if (serverConfig == null || serverConfig.invocationTelemetryEnabled) {
            ApiClientConnection clientInfo = (ApiClientConnection) manager.clientConnections.get(this.clientKey);
            if (clientInfo != null) {
               ApiClient apiClient = clientInfo.client;
               if (apiClient instanceof BaseServiceClient) {
                  BaseServiceClient serviceClient = (BaseServiceClient) apiClient;
                  long startTime = this.startMillis;
                  // Timing is logged only for a positive start time.
                  boolean logTiming = startTime > 0L;
                  int serviceId = serviceClient.getGCoreServiceId();
                  int version;
                  int batchPeriodMillis;
                  int maxInvocations;
                  if (serverConfig != null) {
                     logTiming &= serverConfig.timingTelemetryEnabled;
                     batchPeriodMillis = serverConfig.batchPeriodMillis;
                     maxInvocations = serverConfig.maxInvocationsInBatch;
                     version = serverConfig.version;
                     // Per-client rules apply only to a client that has connection info and is not
                     // still connecting; a rejected method ends the callback without logging.
                     if (serviceClient.hasConnectionInfo() && !serviceClient.isConnecting()) {
                        TelemetryConfig config = selectTelemetryConfig(clientInfo, serviceClient, this.apiId);
                        if (config == null) {
                           return;
                        }
                        // The client's timing flag replaces the server's, and a positive start
                        // time is still required.
                        logTiming = config.timingTelemetryEnabled && startTime > 0L;
                        maxInvocations = config.maxInvocationsLogged;
                     }
                  } else {
                     // These defaults are used when there is no server config.
                     version = 0;
                     maxInvocations = 100;
                     batchPeriodMillis = 5000;
                  }

                  // -1 means no latency was measured, and it stays -1 when timing is off.
                  int latencyMillis = -1;
                  int statusCode;
                  int connectionErrorCode;
                  if (result.isSuccessful()) {
                     statusCode = 0;
                     connectionErrorCode = 0;
                  } else if (result.isCanceled()) {
                     connectionErrorCode = -1;
                     statusCode = 100;
                  } else {
                     Exception e = result.getException();
                     // An API exception carries its own status code and, when present, the error
                     // code of its connection outcome.
                     if (e instanceof ServiceApiException) {
                        Status status = ((ServiceApiException) e).status;
                        statusCode = status.d;
                        ConnectionOutcome outcome = status.g;
                        if (outcome != null) {
                           connectionErrorCode = outcome.errorCode;
                        } else {
                           connectionErrorCode = -1;
                        }
                     } else {
                        statusCode = 101;
                        connectionErrorCode = -1;
                     }
                  }

                  long endTime;
                  if (logTiming) {
                     endTime = System.currentTimeMillis();
                     // Wall-clock time gives the end timestamp, while elapsed realtime gives the
                     // latency, so clock changes do not distort it. Example: a start at elapsed
                     // 1000 and a finish at 1250 give 250.
                     latencyMillis = (int) (SystemClock.elapsedRealtime() - this.startElapsed);
                  } else {
                     // Without timing, both timestamps are zeroed.
                     startTime = 0L;
                     endTime = 0L;
                  }

                  MethodInvocationRecord invocation = new MethodInvocationRecord(this.apiId, statusCode, connectionErrorCode, startTime, endTime, null, null, serviceId, latencyMillis);
                  TelemetryLogEntry entry = new TelemetryLogEntry(invocation, version, batchPeriodMillis, maxInvocations);
                  Handler handler = manager.handler;
                  // The entry is handed to the handler's thread instead of being recorded here.
                  handler.sendMessage(handler.obtainMessage(18, entry));
               }
            }
         }
      }
   }
}
