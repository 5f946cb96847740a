/*
 * Declares the app's Glide module, with all behavior inherited from GlideAppModule.
 */
package net.telrario.officereader;

import unnamed.GlideAppModule;

public final class OfficeAppGlideModule extends GlideAppModule {}
