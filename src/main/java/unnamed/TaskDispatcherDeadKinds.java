// TaskDispatcher's kind 6 (a name/entry list's "name: summary" line at an index, on an Item type no longer in the tree); no constructor reaches it, kept out of the build
package unnamed;

final class TaskDispatcherDeadKinds {

	public final Object target;

	TaskDispatcherDeadKinds(final Object target) {
		this.target = target;
	}

	final Object kind6(final Object obj) {
			final Item item = (Item) this.target;

			final int index = (Integer) obj;

			// Index i yields the text name, a colon, then the summary of the entry at the
			// same index.
			return item.nameAt(index) + ": " + item.entryAt(index).summary();
	}

}
