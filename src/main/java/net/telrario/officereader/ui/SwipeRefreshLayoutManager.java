/*
 * Static helpers that give a SwipeRefreshLayout the app's spinner background and colour cycle,
 * attach an optional refresh listener, and start or stop the spinner. Each public method returns
 * without effect when the layout is null, so callers can pass a view that was not found.
 */
package net.telrario.officereader.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.telrario.officereader.R;

public class SwipeRefreshLayoutManager {

    private static void setRefreshState(SwipeRefreshLayout swipeRefreshLayout, boolean refreshState){
        swipeRefreshLayout.setRefreshing(refreshState);
    }

    public static void initView(SwipeRefreshLayout swipeRefreshLayout){
        initView(swipeRefreshLayout, null);
    }

    public static void initView(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener listener){

        if(swipeRefreshLayout == null){
            return;
        }

        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimary);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_word,
                R.color.color_excel, R.color.color_powerpoint);

        // A null listener leaves any listener set earlier in place, so the one-argument overload
        // only restyles the layout.
        if(listener != null){
            swipeRefreshLayout.setOnRefreshListener(listener);
        }
    }

    public static void refresh(SwipeRefreshLayout swipeRefreshLayout){
        if(swipeRefreshLayout == null){
            return;
        }

        setRefreshState(swipeRefreshLayout, true);
    }

    public static void stop(SwipeRefreshLayout swipeRefreshLayout){

        if(swipeRefreshLayout == null){
            return;
        }

        setRefreshState(swipeRefreshLayout, false);
    }
}
