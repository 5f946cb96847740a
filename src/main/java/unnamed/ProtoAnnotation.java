/*
 * Annotation with a required number and a category that defaults to FieldCategory.DEFAULT.
 */
package unnamed;

public @interface ProtoAnnotation {
  int number();

  FieldCategory category() default FieldCategory.DEFAULT;
}
