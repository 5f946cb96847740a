/*
 * Decides whether a drawing group is damaged in one known way by scanning its raw bytes twice. The
 * first pass reads through the forward byte reader and walks the DggContainer's children and the
 * single BStore (0xF001). It checks that every header fits, and it requires exactly one 0xF006
 * child and at least one BSE whose embedded blip header claims more bytes than the BSE has left.
 * Only then does the second pass parse the byte array with the Escher factory, keeping the first
 * matching exception as the cause. The proof callback runs before each header read in both passes,
 * and any mismatch returns null.
 */
package net.telrario.office.fc.hssf.record;

import org.apache.poi.hssf.record.DrawingGroupRecord;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.IntUnaryOperator;

import org.apache.poi.ddf.DefaultEscherRecordFactory;
import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherBlipRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherDggRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.util.LittleEndian;
import net.telrario.office.util.EscherRecordException;

import unnamed.AppLogger;
import unnamed.MathUtils;

/**
 * Detects a drawing group whose BStore holds a BSE entry with an embedded
 * blip longer than the entry itself, and collects the entries that still
 * parse.
 */
final class ViewerSharedPictureStore
{
  /**
   * Size of the BSE body before its name; the name length byte sits at offset 33 of that body.
   */
  private static final int  BSE_FIXED_BYTES  = 36;
  private static final int  BSE_NAME_LENGTH_OFFSET = 33;

  private ViewerSharedPictureStore()
  {
  }

  public static Damage confirmedDamage(DrawingGroupRecord drawing, Runnable proof)
  {
    final byte[] rawData = drawing.getRawData();
    final int dataLength = rawData.length;
    final IntUnaryOperator raw = i -> rawData[i] & 0xFF;

    // The data must be one DggContainer that spans all of it.
    if (dataLength < 8 || !isContainer(raw, 0, EscherContainerRecord.DGG_CONTAINER)
        || readInt(raw, 4) != dataLength - 8)
      return null;

    // Offset of the BStore header, or -1 until one is found; the second pass reads its instance
    // field here and treats it apart from the other children.
    int pending = -1;
    boolean sawPrimary = false, sawDefect = false, onlyBse = true;

    int self = 8, storeEntries = 0, observed = 0;
    while (self < dataLength)
    {
      if (++observed > 100000)
        return null;

      int remaining = dataLength - self;
      if (remaining < 8)
        // Every Escher header takes eight bytes.
        return null;

      proof.run();
      int childVersion = raw.applyAsInt(self) & 0x0F;
      short childType = (short) readShort(raw, self + 2);
      int childLength = readInt(raw, self + 4);
      // readInt can go negative when the top byte's high bit is set, and a negative length would
      // move self backwards.
      if (childLength < 0)
        return null;
      remaining -= 8;
      if (childLength > remaining)
        return null;

      int content = self + 8;
      int contentEnd = content + childLength;
      if (childType == EscherContainerRecord.BSTORE_CONTAINER)
      {
        // Only one BStore container is accepted.
        if (pending >= 0 || childVersion != 0x0F)
          return null;

        int child = content;
        while (child < contentEnd)
        {
          if (++storeEntries > 100000)
            return null;

          int childRemaining = contentEnd - child;
          if (childRemaining < 8)
            return null;

          proof.run();
          // BStore entries must be atoms; a container version there ends the scan.
          if ((raw.applyAsInt(child) & 0x0F) == 0x0F)
            return null;

          short bstoreChildType = (short) readShort(raw, child + 2);
          int bstoreChildLength  = readInt(raw, child + 4);
          if (bstoreChildLength < 0)
            return null;
          childRemaining -= 8;
          if (bstoreChildLength > childRemaining)
            return null;

          if (bstoreChildType == EscherBSERecord.RECORD_ID)
          {
            if (bstoreChildLength < BSE_FIXED_BYTES)
              return null;

            // The defect is a blip header claiming more bytes than the BSE leaves.
            int name  = raw.applyAsInt(child + 8 + BSE_NAME_LENGTH_OFFSET),
                blip  = child + 8 + BSE_FIXED_BYTES + name,
                blipLength = bstoreChildLength - BSE_FIXED_BYTES - name - 8;
            // An even name length allows whole two-byte units, and the two bytes just before the
            // blip must be zero.
            if (
                bstoreChildLength <= 33554432
                    && (name & 1) == 0 && blipLength >= 0
                    // An empty name has no terminator to test.
                    && (name == 0
                        || readShort(raw, blip - 2) == 0)
                    && readInt(raw, blip + 4) > blipLength)
            {
              sawDefect = true;
            }
          }
          else if (!isBlip(bstoreChildType))
            return null;
          else
            onlyBse = false;

          child += 8 + bstoreChildLength;
        }
        pending = self;
      }
      else if (childVersion == 0x0F)
        return null;
      else if (childType == EscherDggRecord.RECORD_ID)
      {
        if (sawPrimary)
          return null;
        sawPrimary = true;
      }

      self += 8 + childLength;
    }

    // Without both a 0xF006 child and a defective BSE the group is not treated as damaged, and
    // nothing is parsed.
    if (!sawPrimary || !sawDefect)
      return null;

    final byte[] bytes = drawing.getRawData();
    // The BStore's instance field, compared with the entries counted above.
    final int allocationSeed =
        LittleEndian.getUShort(bytes, pending) >>> 4;
    // Slots are kept only when the BStore holds nothing but BSEs and its instance field equals the
    // entry count; otherwise Damage carries an empty list.
    final List<EscherBSERecord> slots =
        onlyBse && allocationSeed == storeEntries
            ? new ArrayList<EscherBSERecord>(storeEntries) : null;
    final DefaultEscherRecordFactory escherFactory =
        new DefaultEscherRecordFactory();
    EscherRecordException defect = null;
    // The second pass reads lengths with no bounds checks and relies on the first pass having
    // proved every header fits.
    self = 8;
    while (self < dataLength)
    {
      final int parentContent = self + 8;
      final int parentEnd =
          parentContent + LittleEndian.getInt(bytes, self + 4);
      if (self != pending)
      {
        proof.run();
        // The result is discarded; a size mismatch only logs a warning, and an exception from
        // parsing propagates to the caller.
        verifyRecord(escherFactory, bytes, self, parentEnd - self);
        self = parentEnd;
        continue;
      }

      int child = parentContent;
      while (child < parentEnd)
      {
        proof.run();
        int childEnd =
            child + 8
                + LittleEndian.getInt(bytes, child + 4);
        // A null slot is still added, so list positions stay aligned with BStore entries when a
        // BSE fails, has no blip, or the child is not a BSE.
        EscherBSERecord slot = null;
        try
        {
          EscherRecord verified =
              verifyRecord(escherFactory, bytes, child, childEnd - child);
          if (verified instanceof EscherBSERecord)
          {
            slot = (EscherBSERecord) verified;
            if (slot.getBlipRecord() == null)
              slot = null;
          }
        }
        catch (EscherRecordException e)
        {
          // Only a BSE at this exact offset whose child exceeds its parent counts as the known
          // defect; any other failure is rethrown.
          if (e.getReason() != EscherRecordException.Reason.BSE_CHILD_EXCEEDS_PARENT
              || e.getOffset() != child
              || e.getRecordId() != 0xF007)
          {
            throw e;
          }

          int blip = child + 8 + BSE_FIXED_BYTES
              + (bytes[child + 8 + BSE_NAME_LENGTH_OFFSET] & 0xFF);
          short blipType = LittleEndian.getShort(bytes, blip + 2);
          // The overrunning child must be a blip atom, as in the first pass; otherwise the whole
          // result is null.
          if ((bytes[blip] & 0x0F) == 0x0F || !isBlip(blipType))
            return null;

          // The first matching failure is reported.
          if (defect == null)
            defect = e;
        }
        if (slots != null)
          slots.add(slot);
        child = childEnd;
      }
      self = parentEnd;
    }

    return defect == null ? null : new Damage(defect, slots == null
        ? Collections.<EscherBSERecord>emptyList()
        : Collections.unmodifiableList(slots));
  }

  private static boolean isContainer(IntUnaryOperator raw, int offset,
      short type)
  {
    return (raw.applyAsInt(offset) & 0x0F) == 0x0F
        && (short) readShort(raw, offset + 2) == type;
  }

  // Little-endian reads through the byte reader.
  private static int readShort(IntUnaryOperator raw, int offset)
  {
    return raw.applyAsInt(offset) | raw.applyAsInt(offset + 1) << 8;
  }

  private static int readInt(IntUnaryOperator raw, int offset)
  {
    return readShort(raw, offset) | readShort(raw, offset + 2) << 16;
  }

  private static boolean isBlip(short type)
  {
    // Inclusive range of Escher record types accepted as blips.
    return type >= EscherBlipRecord.RECORD_ID_START && type <= EscherBlipRecord.RECORD_ID_END;
  }

  /**
   * Returns the record only when fillFields consumed exactly the expected length; otherwise it
   * logs a warning and returns null.
   */
  private static EscherRecord verifyRecord(DefaultEscherRecordFactory factory,
      byte[] bytes, int offset, int length)
  {
    EscherRecord child = factory.createRecord(bytes, offset);
    if (child.fillFields(bytes, offset, factory) == length)
      return child;

    AppLogger.warn("Invalid Escher child size");
    return null;
  }

  /**
   * Pairs the first matching exception with the parsed BStore slots.
   */
  static final class Damage extends MathUtils
  {
    private final EscherRecordException cause;
    private final List<EscherBSERecord> slots;

    public Damage(EscherRecordException cause, List<EscherBSERecord> slots)
    {
      this.cause = cause;
      this.slots = slots;
    }

    public EscherRecordException cause()
    {
      return cause;
    }

    public List<EscherBSERecord> slots()
    {
      return slots;
    }

    @Override
    public final boolean equals(Object o)
    {
      if (!(o instanceof Damage))
        return false;

      Damage other = (Damage) o;
      // The cause is compared by reference, while the slots are compared with List equality.
      return cause == other.cause && Objects.equals(slots, other.slots);
    }

    @Override
    public final int hashCode()
    {
      return 31 * Objects.hashCode(cause) + Objects.hashCode(slots);
    }

    @Override
    public final String toString()
    {
      return Damage.class.getSimpleName() + "[cause=" + cause
          + ", slots=" + slots + "]";
    }
  }
}
