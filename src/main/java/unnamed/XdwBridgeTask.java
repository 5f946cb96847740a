/*
 * Deferred notification for the XDW bridge, so one class serves both outcomes. When run, a nonzero
 * mode invokes the documents-ready call for the stored path, and zero invokes the failure call.
 */
package unnamed;

import net.telrario.officereader.ui.activities.ViewXdwActivity;

public final class XdwBridgeTask implements Runnable {
	public final byte mode;
	public final ViewXdwActivity.XdwBridge bridge;
	public final String path;

	public XdwBridgeTask(ViewXdwActivity.XdwBridge bridge, String path, byte mode) {
		this.mode = mode;
		this.bridge = bridge;
		this.path = path;
	}

	@Override
	public final void run() {
		byte mode = this.mode;
		String path = this.path;
		ViewXdwActivity.XdwBridge bridge = this.bridge;
		if (mode != 0) {
			ViewXdwActivity.XdwBridge.invokeDocumentsReady(bridge, path);
		} else {
			ViewXdwActivity.XdwBridge.invokeFailed(bridge, path);
		}
	}
}
