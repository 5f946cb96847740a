package unnamed;

// Marks an extra shape setting that a ShapedImageView accepts; setting one rebuilds its outline.
public interface ShapeExtension {
}
