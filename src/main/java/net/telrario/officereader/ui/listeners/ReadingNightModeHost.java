/*
 * Reports reading night mode; the theme-following defaults return false and ignore any update.
 */
package net.telrario.officereader.ui.listeners;

public interface ReadingNightModeHost {
    boolean isReadingNightMode();

    default boolean isReadingThemeFollowingApp() {
        return false;
    }

    default void setReadingThemeFollowingApp(final boolean followingApp) {
    }
}
