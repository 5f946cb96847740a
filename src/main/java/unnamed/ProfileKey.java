/*
 * Wraps a browser profile as a map or set key whose identity is the profile's name, which is read
 * once at construction.
 */
package unnamed;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;

public final class ProfileKey {
   public final String name;
   public final ProfileBoundaryInterface profile;

   public ProfileKey(ProfileBoundaryInterface profile) {
      this.profile = profile;
      this.name = profile.getName();
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         // Profile objects that share a name give equal keys, and hashCode uses that same name so
         // the two stay consistent.
         return !(other instanceof ProfileKey) ? false : this.name.equals(((ProfileKey)other).name);
      }
   }

   @Override
   public final int hashCode() {
      return this.name.hashCode();
   }
}
