/*
 * Runs a single picture conversion on its own thread. The constructor stores the manager, paths
 * and type, and run passes them to the manager's convertPNG with false as the last argument.
 */
package net.telrario.office.common.picture;

/**
 * PictureConvertWorker
 * <p/>
 * Convert picture to *.png Worker
 *
 */
public class PictureConvertWorker extends Thread {
    private final PictureConvertManager picConvertManager;
    private final String type;
    private final String srcFilePath;
    private final String destFilePath;

    public PictureConvertWorker(PictureConvertManager manager, String src, String dest, String type) {
        this.picConvertManager = manager;
        this.type = type;
        this.srcFilePath = src;
        this.destFilePath = dest;
    }

    @Override
    public void run() {
        picConvertManager.convertPNG(srcFilePath, destFilePath, type, false);
    }
}
