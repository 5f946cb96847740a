package net.telrario.office.fc.hwpf.usermodel;

/**
 * Interface for note-related tables (comment) and (footnotes), and end-notes
 * (endnotes)
 * 
 */
public interface Notes
{
    /**
     * 
     * @return number of elements in note tables
     */
    int getNotesCount();

    /**
     * Position in the main document where the note at index is anchored.
     */
    int getNoteAnchorPosition( int index );

    int getNoteTextEndOffset( int index );

    /**
     * Start and end offsets bound the note text at index.
     */
    int getNoteTextStartOffset( int index );

    /**
     * Looks up a note by its anchor position
     * 
     * @param anchorPosition
     *            anchor position in main document
     * @return element index in table
     */
    int getNoteIndexByAnchorPosition( int anchorPosition );
}
