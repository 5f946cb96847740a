package unnamed;

public interface AppEventListener extends EventListenerBase {
	/**
	 * Receives an event name together with its data string.
	 */
	void onAppEvent(String name, String data);
}
