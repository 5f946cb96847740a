/*
 * Decodes a two-element sequence into two SequenceElement values and encodes them back as a
 * PairSequence.
 */
package unnamed;

public final class SequencePair extends EncodableObject {
   public final SequenceElement first;
   public final SequenceElement second;

   public SequencePair(EncodedSequence sequence) {
      int size = sequence.size();
      // Any size other than exactly 2 is reported as a failure; the throw null that follows raises
      // a NullPointerException if the report call returns.
      if (size != 2) {
         ErrorReporter2.fail(CodeUtils.concatIntString(size, "Bad sequence size: "));
         throw null;
      }

      this.first = SequenceElement.from(sequence.elementAt(0));
      this.second = SequenceElement.from(sequence.elementAt(1));
   }

   @Override
   public final EncodedPrimitive toPrimitive() {
      SequenceElement second = this.second;
      SequenceElement first = this.first;
      return new PairSequence(first, second, (byte) 0);
   }
}
