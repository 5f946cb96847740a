package net.telrario.officereader.ui.activities.epub;

/**
 * Progress of e-book rendering, published as three strings by the render task.
 */
public interface EBookProgressListener {

    void onSuccessfulExecute(String inputFile, String outputFile, String payload);
}
