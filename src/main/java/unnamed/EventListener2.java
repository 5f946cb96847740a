/*
 * Callback interface that receives an AdRequestParams object for each event.
 */
package unnamed;

public interface EventListener2 { void onEvent(AdRequestParams params); }
