// How a ProtoAnnotation field's number is encoded; DEFAULT is the one the annotation names.
package unnamed;

public enum FieldCategory {
    DEFAULT
}
