/*
 * ASN.1 value made of a version integer, which must be 0, followed by two octet strings. One
 * constructor parses such a sequence, the other takes two byte arrays, and toASN1Primitive encodes
 * the fields back in the same order.
 */
package unnamed;

public final class VersionedBytePair extends ASN1Object {
   public final byte[] first;
   public final byte[] second;

   public VersionedBytePair(ASN1Sequence sequence) {
      AsnInteger version = AsnInteger.getInstance(sequence.getObjectAt(0));
      // Any version other than 0 is reported through ErrorReporter2.fail; elements 1 and 2 are
      // read only for version 0.
      if (version.hasValue(0)) {
         this.first = ByteUtils2.copy(AsnOctetString.getInstance(sequence.getObjectAt(1)).octets);
         this.second = ByteUtils2.copy(AsnOctetString.getInstance(sequence.getObjectAt(2)).octets);
      } else {
         ErrorReporter2.fail("unknown version of sequence");
         throw null;
      }
   }

   public VersionedBytePair(byte[] first, byte[] second) {
      this.first = ByteUtils2.copy(first);
      this.second = ByteUtils2.copy(second);
   }

   @Override
   public ASN1Primitive toASN1Primitive() {
      // Encodes version 0 and then the two byte arrays, in the order the parsing constructor reads
      // them.
      ASN1Builder builder = new ASN1Builder(3);
      builder.add(AsnInteger.ZERO);
      builder.add(new EncodedOctetString(this.first));
      builder.add(new EncodedOctetString(this.second));
      EncodedSequence sequence = new EncodedSequence(builder, (byte)0);
      sequence.encodedLength = -1;
      return sequence;
   }
}
