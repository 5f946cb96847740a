/*
 * Gives SwipeRefreshLayouts one shared colour scheme and sets their refreshing state. Both
 * functions do nothing when handed a null layout.
 */
package net.telrario.officereader.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.telrario.officereader.R

object SwipeRefreshLayoutHelper {

    /**
     * JvmOverloads adds a one-argument form for Java callers. A null listener leaves any listener
     * already on the layout in place.
     */
    @JvmStatic
    @JvmOverloads
    fun initView(swipeRefresh: SwipeRefreshLayout?, refreshListener: SwipeRefreshLayout.OnRefreshListener? = null) {
        swipeRefresh?.apply {
            setProgressBackgroundColorSchemeResource(R.color.colorPrimary)
            setColorSchemeResources(R.color.color_word, R.color.color_excel, R.color.color_powerpoint)
            refreshListener?.let {
                setOnRefreshListener(it)
            }
        }
    }

    @JvmStatic
    fun refresh(swipeRefreshLayout: SwipeRefreshLayout?, refreshing: Boolean) {
        swipeRefreshLayout?.apply {
            isRefreshing = refreshing
        }
    }
}
