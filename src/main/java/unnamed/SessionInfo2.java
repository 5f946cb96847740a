/*
 * Immutable value for one session: its two session ids, index, event time in microseconds, data
 * collection status, installation id and auth token. The constructor rejects null for the two
 * session ids and the token. equals, hashCode and toString read all seven fields, so instances
 * holding the same values are interchangeable, for example as map keys.
 */
package unnamed;

/**
 * Information about a session.
 *
 * @param sessionId Current session ID.
 * @param firstSessionId First session ID.
 * @param sessionIndex Index of the session.
 * @param eventTimestampMicros Event timestamp in microseconds.
 */
public final class SessionInfo2 {
  public final String sessionId;
  public final String firstSessionId;
  public final int sessionIndex;
  /**
   * Holds the constructor's eventTimestampMicros unchanged, in microseconds.
   */
  public final long eventTimestampUs;
  public final DataCollectionStatus dataCollectionStatus;
  public final String firebaseInstallationId;
  public final String firebaseAuthenticationToken;

  public SessionInfo2(
      String sessionId,
      String firstSessionId,
      int sessionIndex,
      long eventTimestampMicros,
      DataCollectionStatus dataCollectionStatus,
      String firebaseInstallationId,
      String firebaseAuthenticationToken) {
    // getClass on a null reference throws NullPointerException, so these three calls make
    // construction fail for a null session id, first session id or token; dataCollectionStatus and
    // firebaseInstallationId are stored without a check.
    sessionId.getClass();
    firstSessionId.getClass();
    firebaseAuthenticationToken.getClass();

    this.sessionId = sessionId;
    this.firstSessionId = firstSessionId;
    this.sessionIndex = sessionIndex;
    this.eventTimestampUs = eventTimestampMicros;
    this.dataCollectionStatus = dataCollectionStatus;
    this.firebaseInstallationId = firebaseInstallationId;
    this.firebaseAuthenticationToken = firebaseAuthenticationToken;
  }

  @Override public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } 

    if (other instanceof SessionInfo2) {
      var o = (SessionInfo2) other;

      // dataCollectionStatus and firebaseInstallationId are compared through their own equals, so
      // this comparison needs both to be non-null.
      if (Equality.areEqual(this.sessionId, o.sessionId) && 
          Equality.areEqual(this.firstSessionId, o.firstSessionId) && 
          this.sessionIndex == o.sessionIndex && 
          this.eventTimestampUs == o.eventTimestampUs && 
          this.dataCollectionStatus.equals(o.dataCollectionStatus) && 
          this.firebaseInstallationId.equals(o.firebaseInstallationId) && 
          Equality.areEqual(this.firebaseAuthenticationToken, o.firebaseAuthenticationToken)) {
        return true;
      }
    }
    return false;
  }

  @Override public final int hashCode() {
    // Folds the fields innermost first (sessionId, firstSessionId, sessionIndex, eventTimestampUs,
    // dataCollectionStatus, installation id), scaling each step by 31 through the CodeUtils
    // helpers, and adds the token's hash last.
    return this.firebaseAuthenticationToken.hashCode() 
        + CodeUtils.combineStringHash(
            (this.dataCollectionStatus.hashCode() 
                + CodeUtils.combineLongHash(
                    (Integer.hashCode(this.sessionIndex) 
                        + CodeUtils.combineStringHash(
                            this.sessionId.hashCode() * 31, 
                            31, 
                            this.firstSessionId)) * 31, 
                    31, 
                    this.eventTimestampUs)) * 31, 
            31, 
            this.firebaseInstallationId);
  }

  @Override public final String toString() {
    // The printed label is SessionInfo, not the class name; appendWithSuffix gets the token and
    // the closing parenthesis.
    var sb = new StringBuilder("SessionInfo(sessionId=").append(sessionId)
        .append(", firstSessionId=").append(firstSessionId)
        .append(", sessionIndex=").append(sessionIndex)
        .append(", eventTimestampUs=").append(eventTimestampUs)
        .append(", dataCollectionStatus=").append(dataCollectionStatus)
        .append(", firebaseInstallationId=").append(firebaseInstallationId)
        .append(", firebaseAuthenticationToken=");
    return ClassBinder.appendWithSuffix(sb, firebaseAuthenticationToken, ')');
  }
}
