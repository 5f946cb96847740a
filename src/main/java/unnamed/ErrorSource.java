package unnamed;

/** An object that carries an error. */
public interface ErrorSource {

  /** Returns the carried error. */
  Throwable getError();
}
