// One process's entry in ProcessMetadataProvider's map: its pid and attributes.
package unnamed;

public final class ProcessEntry {
    public final int pid;
    public final String attributes;

    public ProcessEntry(int pid, String attributes) {
        this.pid = pid;
        this.attributes = attributes;
    }
}
