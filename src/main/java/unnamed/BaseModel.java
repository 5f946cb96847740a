/* Empty abstract base of models; declares nothing. */
package unnamed;

public abstract class BaseModel {
}
