package unnamed

// Runs a block that collects work (the block fills its task list when run).
fun interface BlockRunner {
    fun execute(block: CollectTasksBlock)
}
