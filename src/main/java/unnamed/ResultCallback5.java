/*
 * Callback that receives either a result object or an exception.
 */
package unnamed;

public interface ResultCallback5 {
	void onSuccess(Object data);

	void onError(Exception e);
}
