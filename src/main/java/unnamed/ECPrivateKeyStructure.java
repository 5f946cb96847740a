/*
 * Holds an EC private key as an ASN.1 sequence of version 1, the key octets and optional tagged
 * [0] parameters and [1] public key; one constructor builds that sequence from a key, the other
 * checks the layout of an existing one.
 */
package unnamed;

import java.math.BigInteger;

public final class ECPrivateKeyStructure
    extends ASN1Object
{
    public final ASN1Sequence sequence;

    public ECPrivateKeyStructure( int orderBitLength, BigInteger key, BitStringElement publicKey, KeyParameters parameters )
    {
            // Octet length for the curve order, rounded up: a 256-bit order gives (256+7)/8 = 32
            // bytes, a 521-bit order 66.
            int length = (orderBitLength + 7) / 8;

            BigInteger mod = BigIntegerUtils.ZERO;
            byte[] mag = key.toByteArray();

            byte[] tmp = null;

            if (mag.length == length)
            {
                tmp = mag;
            }
            else
            {
                // drop the sign byte and left-pad to the fixed length
                int start = (mag[0] == 0 && mag.length != 1) ? 1 : 0;
                // For example a 32-byte key whose top bit is set arrives as 33 bytes with a
                // leading zero, so start is 1 and mlen 32; a 31-byte key has start 0 and is copied
                // at offset 1, leaving a zero first byte.
                int mlen = mag.length - start;
                if (mlen > length)  {

                    Log2.throwIllegalArgument( "standard length exceeded for value" );
                    throw null;

                }
                tmp = new byte[length];
                System.arraycopy(mag, start, tmp, tmp.length - mlen, mlen);
            }


            ASN1Builder v = new ASN1Builder(4);
            v.add( IntegerElement.ONE );
            v.add( new OctetStringElement(tmp) );
            v.add( new TaggedElement(true, 0, parameters, (byte) 0) );
            v.add( new TaggedElement(true, 1, publicKey, (byte) 0) );

            DERSequence seq = new DERSequence(v, (byte) 0);
            seq.contentsLength = -1;
            this.sequence = seq;

    }

    public ECPrivateKeyStructure(ASN1Sequence seq)
    {
        int size = seq.size();

        if (size < 2 || size > 4)  {

            Log2.throwIllegalArgument( CodeUtils.concatIntString( size, "Bad sequence size: " ) );
            throw null;

        }

        // Counts the elements matched so far; version and key fill positions 0 and 1, and each
        // optional tag found in its place moves offset on.
        int offset = 2;

        // version
        IntegerElement.fromObject( seq.getObjectAt( 0 ) );

        // privateKey
        OctetStringBase.fromObject( seq.getObjectAt( 1 ) );

        if (2 < size && TaggedBase.fromTagged( seq.getObjectAt( 2 ), 0 ) != null)
        {
            offset = 3;
        }

        // Tag 1 is looked for right after the optional tag 0, so a lone public key may sit at
        // position 2.
        if (offset < size && TaggedBase.fromTagged( seq.getObjectAt( offset ), 1 ) != null)
        {
            offset++;
        }

        // Any element that was not matched, such as a tag 1 before tag 0 or a fifth element,
        // leaves offset short of size.
        if ( offset != size  )  {

            Log2.throwIllegalArgument( CodeUtils.concatIntString( offset, "unexpected element at position " ) );
            throw null;

        }
        this.sequence = seq;
    }


    @Override
    public final ASN1Primitive toASN1Primitive()
    {
        return sequence;
    }


}
