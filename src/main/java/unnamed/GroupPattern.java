/*
 * Pattern element that runs its sub-elements in order, each starting where the previous one ended.
 * A capturing group works on a copied match state pushed onto context.savedStates; if it fails, it
 * returns its start position and so consumes nothing. A non-capturing group passes a negative
 * result straight up. tryMatch mirrors this when building text and returns true in every case.
 */
package unnamed;

import java.util.ArrayList;

public final class GroupPattern implements PatternElement {
	/**
	 * Matched as a sequence, not as choices; each element receives the position the previous one
	 * returned.
	 */
	public final PatternElement[] alternatives;
	public final boolean capturing;

	public GroupPattern(ArrayList elements, boolean capturing) {
		this((PatternElement[])elements.toArray(new PatternElement[elements.size()]), capturing);
	}

	public GroupPattern(PatternElement[] alternatives, boolean capturing) {
		this.alternatives = alternatives;
		this.capturing = capturing;
	}

	@Override
	public final int match(MatchContext context, CharSequence text, int position) {
		ArrayList states = (ArrayList)context.savedStates;
		boolean capturing = this.capturing;
		PatternElement[] alternatives = this.alternatives;
		int index = 0;
		if (capturing) {
			// Work on a copy of the current state so a failed group can be discarded.
			MatchState current = context.current();
			MatchState copy = new MatchState(current.context);
			copy.primaryValue = current.primaryValue;
			copy.values.putAll(current.values);
			copy.secondaryValue = current.secondaryValue;
			states.add(copy);
			int length = alternatives.length;
			int next = position;
			for(; index < length; ++index) {
				next = alternatives[index].match(context, text, next);
				if (next < 0) {
					BudgetCalculator.removeFromEnd(1, states);
					// Failure is not propagated: for example, a group starting at 5 whose second
					// element fails returns 5, not a negative value.
					return position;
				}
			}

			BudgetCalculator.removeFromEnd(2, states);
			return next;
		}

		int length = alternatives.length;
		for(; index < length; ++index) {
			position = alternatives[index].match(context, text, position);
			if (position < 0) {
				return position;
			}
		}

		return position;
	}

	@Override
	public final boolean tryMatch(BillingCallback context, StringBuilder builder) {
		int length = builder.length();
		boolean capturing = this.capturing;
		if (capturing) {
			// nesting is raised for the duration of the group and restored in finally, even if an
			// element throws.
			++context.nesting;
		}

		try {
			PatternElement[] alternatives = this.alternatives;
			for(int i = 0; i < alternatives.length; ++i) {
				if (!alternatives[i].tryMatch(context, builder)) {
					// Discards text appended by earlier elements of this group; for example, a
					// builder of length 3 before the group is back to 3 after a failure.
					builder.setLength(length);
					return true;
				}
			}
		} finally {
			if (capturing) {
				--context.nesting;
			}
		}

		return true;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		PatternElement[] alternatives = this.alternatives;
		if (alternatives != null) {
			boolean capturing = this.capturing;
			// Square brackets mark a capturing group and parentheses a plain one; null
			// alternatives print as an empty string.
			builder.append(capturing?"[":"(");
			for(PatternElement element : alternatives) {
				builder.append(element);
			}

			builder.append(capturing?"]":")");
		}

		return builder.toString();
	}
}
