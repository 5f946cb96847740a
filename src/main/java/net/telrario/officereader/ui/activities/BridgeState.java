package net.telrario.officereader.ui.activities;

// The HWP bridge's current file and load generation, replaced as a whole when a load lands.
public final class BridgeState {
    public final String path;
    public final int generation;

    public BridgeState(String path, int generation) {
        this.path = path;
        this.generation = generation;
    }
}
