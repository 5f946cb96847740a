/*
 * Contract for receiving named application events, each carrying a string of data.
 */
package unnamed;

public interface AppEventListener extends java.util.EventListener {
	void onAppEvent(String name, String data);
}
