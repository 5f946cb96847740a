// Receives the ad lifecycle events of one ad (load, show, click, dismiss).
package dramerex;

import unnamed.AdEvent;

public interface AdEventHandler {
    void handle(AdEvent event);
}
