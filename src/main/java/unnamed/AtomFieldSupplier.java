/*
 * Wraps one Apache POI InteractiveInfoAtom record with a selector byte, so a single class can act
 * as six different deferred readers. Each get call reads the record's current field value; nothing
 * is stored.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hslf.record.InteractiveInfoAtom;
import org.apache.poi.util.LittleEndian;

public final class AtomFieldSupplier implements Supplier {
	public final byte selector;
	public final InteractiveInfoAtom atom;

	public AtomFieldSupplier(InteractiveInfoAtom atom, byte selector) {
		this.selector = selector;
		this.atom = atom;
	}

	/**
	 * Возвращает поле записи, выбранное по {@code selector}.
	 */
	@Override
	public final Object get() {
		switch (this.selector) {
			case 0:
				return this.atom.getHyperlinkID();
			case 1:
				return this.atom.getSoundRef();
			case 2:
				return this.atom.getAction();
			case 3:
				return this.atom.getJump();
			case 4:
				return this.atom.getHyperlinkType();
			// Any selector outside 0 to 4 reads the flags field. Both 5 and -1, for example,
			// return getFlags().
			default:
				return this.atom.getFlags();
		}
	}
}
