// The options that ViewBinder.bindView takes; named only as a type.
package dramerex;

public class ViewOptions {
}
