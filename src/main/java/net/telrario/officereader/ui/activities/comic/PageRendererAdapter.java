/*
 * Supplies a RecyclerView with comic pages from a ComicSource, where each item is a touch
 * container holding one ZoomableView. Binding submits a decode job to a two-thread pool and keeps
 * the job in pendingLoads, so rebinding, recycling or shutdown can cancel it. A per-holder
 * generation counter is bumped by every bind and unbind, which exposes a holder that moved on
 * while its job was being submitted. Heights of non-full-height rows come from cached page sizes
 * scaled to the container width. Zoom is kept as a FocusPoint on each holder and per position in
 * zoomStates, and is reapplied once the view has a drawable and a size.
 */
package net.telrario.officereader.ui.activities.comic;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import net.telrario.officereader.services.ComicReadingPreferences;
import net.telrario.officereader.ui.activities.ViewComicActivity;

import unnamed.DispatchingClickListener2;
import unnamed.FocusPoint;
import unnamed.FullSizeLayoutParams;
import unnamed.PageDecodeTask;
import unnamed.PageLayoutChangeListener;
import unnamed.PageLoadPreDrawListener;
import unnamed.ZoomAttacher;
import unnamed.ZoomableView;

/**
 * Renders comic pages into zoomable views. Pages are decoded on a small
 * background pool; each page's zoom state is kept per position so it can be
 * carried across reading-mode and spread changes.
 */
public class PageRendererAdapter extends RecyclerView.Adapter<PageRendererAdapter.PageViewHolder> {

	public final ViewComicActivity			appContext;
	public final ComicSource source;

	public final ExecutorService executor;
	public final Handler          mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holders currently bound to a position; the zoom methods scan it to find the live views for a
	 * page.
	 */
	public final Set<PageViewHolder>   pageHolders = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public final ConcurrentHashMap<PageViewHolder, Future<?>> pendingLoads = new ConcurrentHashMap<>();
	/**
	 * Page position to {width, height} in pixels, read by getPageContentHeight; a missing entry
	 * means a 2:3 fallback.
	 */
	public final ConcurrentHashMap<Integer, int[]>            pageGeometries = new ConcurrentHashMap<>();
	/**
	 * Zoom per page position, which survives rebinding and is handed across reading-mode and
	 * spread changes.
	 */
	public final ConcurrentHashMap<Integer, FocusPoint>      zoomStates = new ConcurrentHashMap<>();
	/**
	 * Checked before and after submitting work, and by getItemCount, so nothing new starts once
	 * shutdown has begun.
	 */
	public volatile boolean shutDown;
	public int readingMode = 0;

	public PageRendererAdapter(ViewComicActivity activity, ComicSource source){
		this.appContext = activity;
		this.source = source;
		// With two threads at most two pages decode at once; the other jobs wait in the pool's
		// queue.
		this.executor   = Executors.newFixedThreadPool(2);
		// Ids equal positions (see getItemId), so ids stay stable for the fixed page list.
		setHasStableIds(true);
	}

	public static class PageViewHolder extends RecyclerView.ViewHolder {

		public final boolean fullHeight;
		public final boolean rightPage;
		public final ZoomableView photoView;
		public FocusPoint        zoomState;
		public PageLoadPreDrawListener preDrawListener;
		public int       boundPosition = RecyclerView.NO_POSITION;

		/**
		 * Changes on every bind and unbind, so a value captured at submit time matches only while
		 * the holder still shows that binding.
		 */
		public int generation;

		public PageViewHolder(View itemView, boolean fullHeight){
			this(itemView, fullHeight, false);
		}

		public PageViewHolder(View itemView, boolean fullHeight, boolean rightPage){
			super(itemView);
			this.fullHeight = fullHeight;
			this.rightPage = rightPage;

			photoView = new ZoomableView(itemView.getContext(), 0);
			((FrameLayout)itemView).addView(photoView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

		// Inside a ViewPager2 each page fills the pager height; otherwise the row height follows
		// the page's aspect ratio.
		boolean pagerContext = parent.getParent() instanceof ViewPager2;
		return createHolder(parent, pagerContext, false);
	}

	public final PageViewHolder createHolder(ViewGroup parent, boolean fullHeight, boolean rightPage){
		FrameLayout layout = new ComicPageTouchContainer(parent.getContext());

		// WRAP_CONTENT is only a starting value; updateLayoutHeight replaces it with a pixel
		// height once the holder is bound.
		FullSizeLayoutParams lp = new FullSizeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);

		layout.setLayoutParams(lp);

		PageViewHolder holder = new PageViewHolder(layout, fullHeight, rightPage);

		holder.photoView.setAllowParentInterceptOnEdge(true);

		layout.addOnLayoutChangeListener(new PageLayoutChangeListener(this, holder, (byte)0));

		holder.photoView.addOnLayoutChangeListener(new PageLayoutChangeListener(this, holder, (byte)1));

		return holder;
	}

	@Override
	public void onBindViewHolder(PageViewHolder holder, int position){

		// Ids are the positions themselves, so this passes the position through unchanged.
		bindPage(holder, (int)getItemId(position));
	}

	public final void bindPage(PageViewHolder holder, int position){

		// Unbinding first cancels the previous job and bumps the generation, so the old decode can
		// no longer match this holder.
		unbindPage(holder);

		holder.boundPosition = position;
		// For example, a holder at generation 4 goes to 5 in unbindPage, then this captures 6 for
		// the new job.
		int generation = ++holder.generation;
		pageHolders.add(holder);

		// Clearing the image keeps a recycled holder from showing its previous page until the new
		// decode lands.
		holder.photoView.setImageDrawable(null);
		holder.photoView.setOnClickListener(new DispatchingClickListener2(this,holder,(byte)13));

		// Before the holder is attached there is no parent, so the screen width is used as the row
		// width.
		updateLayoutHeight(holder, holder.itemView.getParent() instanceof View ? ((View)holder.itemView.getParent()).getWidth() : appContext.getResources().getDisplayMetrics().widthPixels);

		if(shutDown)
			return;

		try{

			Future<?> job = executor.submit(new PageDecodeTask(this,position,holder,generation));

			// A shutdown or rebind may happen during submit; cancel(false) drops a queued job but
			// does not interrupt a decode already running.
			if(shutDown || holder.boundPosition != position || holder.generation != generation){
				job.cancel(false);
				return;
			}
			// Recorded so that unbindPage and shutdown can cancel the job later.
			pendingLoads.put(holder,job);
		}catch(RejectedExecutionException e){
		}
	}

	public final void unbindPage(PageViewHolder holder){

		// Invalidates the generation captured by any in-flight decode for this holder.
		holder.generation++;
		pageHolders.remove(holder);
		Future<?> job = pendingLoads.remove(holder);

		if(job != null)
			job.cancel(false);

		releasePhotoObserver(holder);
		holder.zoomState  = null;
		holder.boundPosition = RecyclerView.NO_POSITION;
	}

	@Override
	public void onViewRecycled(PageViewHolder holder){
		unbindPage(holder);
		// unbindPage leaves the drawable in place, so recycling also drops the bitmap.
		holder.photoView.setImageDrawable(null);
		super.onViewRecycled(holder);
	}

	@Override
	public int getItemCount(){

		// Reporting no items after shutdown stops the RecyclerView from binding against the closed
		// source.
		if(shutDown)
			return 0;

		return source.getPageCount();
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	public final void updateLayoutHeight( PageViewHolder holder, int contentWidth){

		boolean fullHeight = holder.fullHeight;
		FrameLayout layout = (FrameLayout)holder.itemView;
		// The gap is bottom padding and is added to the computed row height; here it is 0.
		int gap = getPageGapPixels();
		layout.setPadding(0,0,0,gap);

		ViewGroup.LayoutParams lp = layout.getLayoutParams();

		// -1 is MATCH_PARENT; for example, width 1080 with unknown geometry gives 1080 × 3 / 2 =
		// 1620, plus the gap.
		int targetHeight = fullHeight ? -1 : getPageContentHeight(holder.boundPosition, Math.max(1,contentWidth)) + gap;
		if(lp.height != targetHeight){
			lp.height = targetHeight;
			layout.setLayoutParams(lp);
		}
		holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public int getPageGapPixels(){
		return 0;
	}

	public void setReadingMode(int mode){

		mode = ComicReadingPreferences.sanitizeMode(mode);

		// This only stores the mode; callers carry zoom across the change with
		// preserveZoomForModeChange.
		if(readingMode == mode)
			return;
		readingMode = mode;
	}

	public int getReadingMode(){
		return readingMode;
	}


	public int getPageContentHeight(int position, int contentWidth){

		int[] size = pageGeometries.get(position);
		int   pixelWidth;
		int   pixelHeight;

		// Unknown geometry falls back to a 2:3 page
		if(size == null){
			pixelWidth  = 2;
			pixelHeight = 3;
		}else{
			pixelWidth  = size[0];
			pixelHeight = size[1];
		}
		return contentHeight(contentWidth, pixelWidth, pixelHeight);
	}

	/**
	 * Scales the page height to the given width, e.g. width 1000 for a 1200×1800 page gives 1500;
	 * any non-positive input returns the width, floored at 1.
	 */
	public static int contentHeight(int contentWidth, int pixelWidth, int pixelHeight){

		if(contentWidth <= 0 || pixelWidth <= 0 || pixelHeight <= 0)
			return Math.max(1,contentWidth);

		// Computed in double and capped at Integer.MAX_VALUE/4 so the int cast, and the gap added
		// later, stay in range.
		return (int)Math.max(1,Math.min(Integer.MAX_VALUE / 4.0, Math.round((double)contentWidth * (double)pixelHeight / (double)pixelWidth)));
	} 

	/**
	 * A dead observer can't be unregistered from, but the field is cleared anyway so setZoomState
	 * can attach a fresh listener.
	 */
	public static void releasePhotoObserver(PageViewHolder holder){
		if(holder.preDrawListener == null)
			return;

		ViewTreeObserver observer = holder.photoView.getViewTreeObserver();
		if(observer.isAlive())
			observer.removeOnPreDrawListener(holder.preDrawListener);
		holder.preDrawListener = null;
	}

	/**
	 * Applies the state at once; if the view has no drawable or size yet, restoreZoom does
	 * nothing, so a pre-draw listener is attached, only if none is attached yet.
	 */
	public final void setZoomState(PageViewHolder holder, FocusPoint state){
		if(state == null || shutDown)
			return;

		holder.zoomState = state;
		restoreZoom(holder);

		if(holder.preDrawListener == null){
			holder.preDrawListener = new PageLoadPreDrawListener(this,holder);
			holder.photoView.getViewTreeObserver().addOnPreDrawListener(holder.preDrawListener);
		}
		holder.photoView.invalidate();
	}

	public final boolean restoreZoom(PageViewHolder holder){
		// Returns false until a zoom state, a drawable and a laid-out size are all present.
		if(shutDown || holder.zoomState == null || holder.photoView.getDrawable() == null || holder.photoView.getWidth() <= 0 || holder.photoView.getHeight() <= 0)
			return false;
		FocusPoint state = holder.zoomState; 
		ZoomableView photoView = holder.photoView;
		// The saved scale is clamped to the view's limits, e.g. 6 with a maximum of 3 gives 3.
		float scale = Math.max(photoView.getMinimumScale(), Math.min(photoView.getMaximumScale(), state.scale));
		ZoomAttacher attacher = photoView.attacher;
		View imageView = attacher.imageView;
		attacher.setScale(scale, imageView.getRight() / 2, imageView.getBottom() / 2, false);

		RectF bounds = photoView.getDisplayRect();
		if(bounds != null){
			Matrix matrix = new Matrix();
			// Moving the saved focus point to the view centre: with view width 1000, bounds left
			// -500, width 2000 and focusX 0.25, the point sits at x = 0, so the shift is 500 - 500
			// + 500 = 500, which lands it at 500.
			matrix.set(photoView.attacher.zoomMatrix);
			// Move the saved focus point back to the center of the view
			matrix.postTranslate(
				(photoView.getWidth()  / 2f) - (bounds.width()  * state.focusX) - bounds.left,
				(photoView.getHeight() / 2f) - (bounds.height() * state.focusY) - bounds.top);
			ZoomAttacher displayAttacher = photoView.attacher;
			if(displayAttacher.imageView.getDrawable() != null){
				displayAttacher.zoomMatrix.set(matrix);
				displayAttacher.applyMatrix();
			}
		}
		// True once the scale is set, even when there are no display bounds to recentre.
		return true;
	}

	/**
	 * Mode 0 counts as full height. A live holder in the old mode takes priority over the stored
	 * state, and with neither available the fallback is scale 1 centred at (0.5, 0.5). The result
	 * is stored and then applied to holders in the new mode.
	 */
	public void preserveZoomForModeChange(int position, int previousMode, int newMode){
		boolean fromFullHeight = previousMode == 0;
		Integer from = position;
		FocusPoint state = zoomStates.get(from);

		for(PageViewHolder holder : pageHolders)
			if(holder.boundPosition == position && holder.fullHeight == fromFullHeight && holder.photoView.getDrawable() != null){
				state = holder.zoomState != null ? holder.zoomState : FocusPoint.fromViewState(holder.photoView);
				break;
			}

		if(state == null)
			state = new FocusPoint(1, 0.5f, 0.5f);
		zoomStates.put(position, state);

		boolean toFullHeight = newMode == 0;
		for(PageViewHolder holder : pageHolders)
			if(holder.boundPosition == position && holder.fullHeight == toFullHeight)
				setZoomState(holder, state);
	}

	/**
	 * Among the full-height holders on the given side, an on-screen one wins; otherwise the first
	 * match found is used, and with no match nothing is stored.
	 */
	public void preserveZoomForSpreadChange(int position, boolean rightPage){
		PageViewHolder selected = null;

		for(PageViewHolder holder : pageHolders){
			if(holder.boundPosition != position || !holder.fullHeight || holder.rightPage != rightPage || holder.photoView.getDrawable() == null)
				continue;
			if(selected == null)
				selected = holder;
			if(holder.itemView.isShown() && holder.itemView.getGlobalVisibleRect(new Rect())){
				selected = holder;
				break;
			}
		}

		if(selected != null)
			zoomStates.put(position, selected.zoomState != null ? selected.zoomState : FocusPoint.fromViewState(selected.photoView));
	}

	public boolean hasPageGeometry(int position){
		return pageGeometries.containsKey(position);
	}

	public void resetZoomAt(int position){
		zoomStates.remove(position);

		for(PageViewHolder holder : pageHolders){
			if(shutDown || holder.boundPosition != position)
				continue;
			holder.zoomState = null;
			releasePhotoObserver(holder);
			ZoomAttacher attacher = holder.photoView.attacher;
			View imageView = attacher.imageView;
			// Scales back to 1 around the view centre, passing true where restoreZoom passes
			// false.
			attacher.setScale(1f, imageView.getRight() / 2, imageView.getBottom() / 2, true);
		}
	}

	public void shutdown(){

		// Repeat calls do nothing, so the cleanup runs once.
		if(shutDown)
			return;

		shutDown = true;
		mainHandler.removeCallbacksAndMessages(null);

		for(Future<?> load : pendingLoads.values())
			load.cancel(false);

		for(PageViewHolder holder : pageHolders){
			releasePhotoObserver(holder);
			// Bumping the generation stops running decodes from matching any holder.
			holder.generation++;
			holder.photoView.setImageDrawable(null);
		}
		pendingLoads.clear();
		pageHolders.clear();
		pageGeometries.clear();

		zoomStates.clear();

		// The pool finishes running tasks without taking new ones; the source is closed after all
		// bookkeeping is cleared.
		executor.shutdown();
		source.closeSource();
	}
}
