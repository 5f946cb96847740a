/*
 * Plain holder for one storage volume's fields; toString reports label, mount point and mounted
 * state, leaving id and primary out.
 */
package unnamed;

public final class StorageInfo {
   public String id;
   public boolean primary;
   public String label;
   public String mountPoint;
   public boolean mounted;

   @Override
   public final String toString() {
      return AppUtils.joinScript("]", new StringBuilder("Storage [label=").append(this.label).append(", mountPoint=").append(this.mountPoint).append(", mounted="), this.mounted);
   }
}
