package unnamed

// Adds each suspend task of list to tasks when run; completion and label are its continuation state.
class CollectTasksBlock(
    private val list: List<*>,
    private val tasks: MutableList<suspend () -> Unit>,
    private val completion: Any?,
    private val label: Int,
) {
    @Suppress("UNCHECKED_CAST")
    fun run() {
        for (item in list) {
            tasks.add(item as suspend () -> Unit)
        }
    }
}
