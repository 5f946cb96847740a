/*
 * Holds document search results as live data and tallies them by file type. search starts a
 * background SearchTask that asks DocFileProvider for matches and posts the list into the same
 * live data object that getDocItems returns. setItemCount then reads that current list and
 * recomputes the public per-type counters.
 */
package net.telrario.officereader.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralderen.utils.Logger;
import com.ralderen.utils.ObjectUtil;
import net.telrario.advancedasynctask.TaskExecutor;
import net.telrario.advancedasynctask.AdvancedAsyncTask;

import java.util.ArrayList;

import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.providers.DocFileProvider;
import net.telrario.officereader.utils.validators.FileTypeValidator;

public class SearchViewModel extends ViewModel {

    /**
     * These counters change only when setItemCount runs and keep their last values until it runs
     * again.
     */
    public int allCount = 0;
    public int wordCount = 0;
    public int excelCount = 0;
    public int powerpointCount = 0;
    public int pdfCount = 0;
    public int textCount = 0;

    private MutableLiveData<ArrayList<DocItem>> docItems;

    /**
     * Creates the live data on the first call and returns that same object afterwards, so
     * observers and later searches share one instance.
     */
    public LiveData<ArrayList<DocItem>> getDocItems() {
        if (docItems == null) {
            docItems = new MutableLiveData<ArrayList<DocItem>>();
        }
        return docItems;
    }

    public void search(Context context, String searchText) {
        // The task captures the docItems field as it is now, so getDocItems must have been called
        // first for the field to hold an object.
        TaskExecutor.execute(new SearchTask(context, searchText, docItems));
    }

    public void setItemCount() {
        allCount = 0;
        wordCount = 0;
        excelCount = 0;
        powerpointCount = 0;
        pdfCount = 0;
        textCount = 0;

        // The counters are reset before this check, so a null or empty list leaves all six at
        // zero.
        if (docItems == null || ObjectUtil.isEmpty(docItems.getValue())) return;

        allCount = docItems.getValue().size();
        // Checks run in order and stop at the first match, so each item adds to at most one type
        // counter, and an item no validator accepts counts only in allCount. For a Word item, a
        // PDF item and one unmatched item, allCount is 3, wordCount and pdfCount are 1, and the
        // rest are 0.
        for (DocItem item: docItems.getValue()) {
            if (FileTypeValidator.isWordFile(item.fileName)) {
                wordCount++;
            } else if (FileTypeValidator.isExcelFile(item.fileName)) {
                excelCount++;
            } else if (FileTypeValidator.isPowerPointFile(item.fileName)) {
                powerpointCount++;
            } else if (FileTypeValidator.isPdfFile(item.fileName)) {
                pdfCount++;
            } else if (FileTypeValidator.isTextFile(item.fileName)) {
                textCount++;
            }
        }
    }

    // searches documents in the background and posts the result to the live data
    static class SearchTask extends AdvancedAsyncTask<String, Integer, ArrayList<DocItem>> {
        private Context context;
        private String query;
        private MutableLiveData<ArrayList<DocItem>> liveData;

        public SearchTask(Context context, String query, MutableLiveData<ArrayList<DocItem>> liveData) {
            this.context = context;
            this.query = query;
            this.liveData = liveData;
        }

        @Override
        protected ArrayList<DocItem> doInBackground(String... strings) {
            try {
                // The varargs argument is not used; the query comes from the constructor.
                return DocFileProvider.newInstance(context).searchItems(query);
            }
            catch (Exception e) {
                Logger.error(e);
            }

            // This is reached only after an exception, so observers then receive null rather than
            // an empty list.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<DocItem> appItems) {
            try {
                liveData.setValue(appItems);
            }
            catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
