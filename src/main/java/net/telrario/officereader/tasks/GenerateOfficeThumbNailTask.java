/*
 * Renders a thumbnail of the first page, sheet or slide of an office document on a background
 * thread and stores it in memory and as a JPEG file. doInBackground derives the cache path from
 * the document path and stops early when a usable cache file already exists. Otherwise
 * renderFirstPage draws an image through whichever control type was supplied. The result goes into
 * ThumbNailCacheManager under the cache path, is written to disk, and the static
 * DocFragment.invalidate flag is set; onPostExecute does nothing.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import net.telrario.advancedasynctask.AdvancedAsyncTask;
import com.ralderen.utils.Logger;
import com.ralderen.utils.ObjectUtil;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.system.IControl;
import net.telrario.office.wp.control.WPControl;
import net.telrario.officereader.ui.fragments.DocFragment;

public class GenerateOfficeThumbNailTask extends AdvancedAsyncTask<String, Void, Boolean> {
    private final Context context;
    private final String documentPath;
    private String cachePath;
    private final IControl control;

    public GenerateOfficeThumbNailTask(Context context, String documentPath, IControl control) {
        this.context = context;
        this.documentPath = documentPath;
        this.control = control;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        // An empty document path yields null rather than false, so the result can be true, false
        // or null.
        if(ObjectUtil.isEmpty(documentPath)) return null;


        try {

            // cachePath serves as both the memory cache key and the file path below, so both
            // stores share one key per document.
            cachePath = ThumbnailCacheFileManager.getCacheFilePath(context, documentPath);

            Logger.debug("thunbnail path : " + cachePath);

            // A cache file that passes the size check counts as done: nothing is rendered, and the
            // memory cache is not filled here.
            if(ThumbnailCacheFileManager.isCacheFileExist(context, documentPath)){
                return true;
            }

            // Without a control there is nothing to render from, so execution falls through to
            // return false.
            if(control != null){

                final Bitmap bitmap = renderFirstPage(documentPath);


                if(bitmap == null) return false;
                ThumbNailCacheManager.put(cachePath, bitmap);
                // 120 is in density-independent pixels; saveThumbnail scales it by screen density,
                // e.g. to 240 pixels at density 2.0, before resizing and writing.
                ThumbNailCacheManager.saveThumbnail(context, bitmap, cachePath, 120);

                DocFragment.invalidate = true;

                return true;
            }


        }catch (Exception e){
            Logger.error(e);
        }

        return false;
    }



    @Override
    protected void onPostExecute(Boolean result) {
    }


    /**
     * Picks the rendering call by the runtime type of control; a control matching none of the
     * three types yields null.
     */
    private Bitmap renderFirstPage(String documentPath) throws Exception{
        // Blocks the worker thread for two seconds before any rendering starts.
        Thread.sleep(2000);


        try{

            if(control instanceof WPControl){
                return ((WPControl)control).getPageImage(1);
            }

            if(control instanceof SSControl){
                return ((SSControl)control).getThumbnail(620, 620, 1.6f);
            }

            if(control instanceof PGControl){
                return ((PGControl)control).slideToImage(1);
            }

        }catch (OutOfMemoryError e){
            Logger.error(e);
        }



        return null;
    }



}
