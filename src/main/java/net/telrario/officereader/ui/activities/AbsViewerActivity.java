/*
 * Base viewer activity that keeps the screen on, carries the open file's path across recreation,
 * and sets up the toolbar and the favorite star from that path. Subclasses call setFilePath to
 * read the path from the saved state or from the launching intent, and then call setActionBar,
 * which uses the path for the title. The order matters because setActionBar reads filePath.
 */
package net.telrario.officereader.ui.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

import net.telrario.common.utils.ActionBarUtil;
import com.ralderen.utils.ObjectUtil;
import net.telrario.officereader.R;
import net.telrario.officereader.services.FavoritesService;

public class AbsViewerActivity extends AbsActivity {
    protected String filePath;
    protected String excelFilePath;
    protected String dbFilePath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // This is the same "filePath" key that setFilePath reads back after recreation.
        outState.putString("filePath", filePath);
        super.onSaveInstanceState(outState);
    }

    protected void refreshStarButton(ImageView imageView) {
        // Shows the remove icon when the file is already a favorite and the add icon otherwise, so
        // call it again after toggling.
        if(new FavoritesService().isFavoriteFile(filePath)) {
            imageView.setImageResource(R.drawable.ic_star_remove_24dp);
        } else {
            imageView.setImageResource(R.drawable.ic_star_plus_24dp);
        }
    }

    protected void setActionBar(final Toolbar toolbar, final int homeDownresourceId) {
        super.setSupportActionBar(toolbar);
        super.setToolbarTitleEvent(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeAsUpIndicator(homeDownresourceId);
            if(ObjectUtil.isNotEmpty(filePath)) {
                // The title is the last path element: /sdcard/docs/report.docx shows report.docx.
                // No title is set when filePath is null or empty.
                ActionBarUtil.setTitle(actionBar, new File(filePath).getName(), true);
            }
        }
    }

    protected void setFilePath(final Bundle savedInstanceState) {
        // A fresh launch reads the intent extra, while a recreated activity takes the saved value
        // instead.
        if(ObjectUtil.isNull(savedInstanceState)) {
            filePath = getIntent().getStringExtra("filePath");
        } else {
            filePath = savedInstanceState.getString("filePath");
        }
    }
}
