/* A storage volume as the storage receiver reports it: its id and whether it is mounted. */
package unnamed;

public final class TabEntry {
    public String path;
    public boolean active;
}
