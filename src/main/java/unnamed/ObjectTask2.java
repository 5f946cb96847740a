/*
 * Binds BaseTask to the Object type and adds no members.
 */
package unnamed;

class ObjectTask2 extends BaseTask<Object> {
}
