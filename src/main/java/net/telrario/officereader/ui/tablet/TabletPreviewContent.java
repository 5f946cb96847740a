/*
 * Holds a finished preview: its kind, section name, truncation flag and an ordered list of blocks,
 * each a paragraph, table or image. Null text, rows and cells become empty values. Rows and block
 * lists are copied into unmodifiable lists, and image bytes are cloned on the way in and out.
 */
package net.telrario.officereader.ui.tablet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ErrorReporter2;

public final class TabletPreviewContent {
  public enum Kind {
    DOCUMENT,
    SHEET,
    SLIDE
  }

  public static final class Block {
    public final String text;
    public final boolean heading;
    public final List<List<String>> rows;
    public final byte[] imageData;

    /**
     * Null rows give an empty table, a null row gives an empty row, and null cells become "".
     */
    public Block(String text, boolean heading, List<? extends List<String>> rows, byte[] imageData) {
      this.text = text == null ? "" : text;
      this.heading = heading;
      this.imageData = imageData == null ? null : imageData.clone();
      List<List<String>> copiedRows = new ArrayList<>();
      if (rows != null) {
        for (List<String> row : rows) {
          List<String> copiedRow = new ArrayList<>();
          if (row != null) {
            for (String cell : row) {
              copiedRow.add(cell == null ? "" : cell);
            }
          }
          copiedRows.add(Collections.unmodifiableList(copiedRow));
        }
      }
      this.rows = Collections.unmodifiableList(copiedRows);
    }

    public static Block paragraph(String text, boolean heading) {
      return new Block(text, heading, Collections.emptyList(), null);
    }

    public static Block table(List<? extends List<String>> rows) {
      return new Block("", false, rows, null);
    }

    public static Block image(byte[] value) {
      // Null, empty or larger than 2097152-byte data is reported and yields null instead of a
      // block, so callers must check the result.
      if (value == null || value.length == 0 || value.length > 2097152) {
        ErrorReporter2.reportError("Preview image is unavailable");
        return null;
      }
      return new Block("", false, Collections.emptyList(), value);
    }

    public boolean hasImage() {
      return imageData != null;
    }

    public byte[] imageBytes() {
      return imageData == null ? null : imageData.clone();
    }
  }

  public final Kind kind;
  public final String sectionName;
  public final List<Block> blocks;
  public final boolean truncated;

  public TabletPreviewContent(Kind requestedKind, String requestedSectionName, List<Block> requestedBlocks,
                              boolean requestedTruncated) {
    if (requestedKind == null || requestedBlocks == null) {
      ErrorReporter2.reportError("Preview is required");
      // throw null raises a NullPointerException after the report.
      throw null;
    }
    kind = requestedKind;
    sectionName = requestedSectionName == null ? "" : requestedSectionName;
    blocks = Collections.unmodifiableList(new ArrayList<>(requestedBlocks));
    truncated = requestedTruncated;
  }
}
