/*
 * Shows a small live sample of one or two comic pages, with page numbers, that reflects the
 * current reading settings. The constructor inflates the card layout, inserts a
 * ComicPageSampleView into each page frame and binds a default state. Later calls to bind update
 * numbers, visibility, sample drawing flags, card color and the spoken description. onMeasure
 * sizes both page frames to a fixed aspect ratio.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import java.text.NumberFormat;

import net.telrario.officereader.R;

import unnamed.ColorUtils;
import unnamed.ComicPageSampleView;
import unnamed.ThemeColors;

public final class ComicReadingPreviewView extends LinearLayout {
	public final ComicPageSampleView leftPreview;
	public final ComicPageSampleView rightPreview;
	public final MaterialCardView pagesCard;
	public final FrameLayout leftPage;
	public final FrameLayout rightPage;
	public final TextView leftNumber;
	public final TextView rightNumber;

	public ComicReadingPreviewView(Context context) {
		this(context, null);
	}

	public ComicReadingPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Assigns the default id only when the layout did not give one.
		if (getId() == View.NO_ID) setId(R.id.comic_reading_live_preview);
		LayoutInflater.from(context).inflate(R.layout.comic_reading_live_preview, this);
		pagesCard = findViewById(R.id.comic_preview_pages);
		leftPage = findViewById(R.id.comic_preview_left_page);
		rightPage = findViewById(R.id.comic_preview_right_page);
		leftNumber = findViewById(R.id.comic_preview_left_number);
		rightNumber = findViewById(R.id.comic_preview_right_number);
		leftPreview = new ComicPageSampleView(getContext());
		// Index 0 places the sample behind any views the inflated frame already holds.
		leftPage.addView(leftPreview, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		rightPreview = new ComicPageSampleView(getContext());
		rightPage.addView(rightPreview, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Default state: single page, light mode, page numbers shown, left to right.
		bind(false, false, false, false, true, false);
	}

	public void bind(boolean twoPageMode, boolean splitCover, boolean splitCoverBeforeSpread,
			boolean darkMode, boolean pageNumbers, boolean rtl) {
		// Two pages show in two-page mode unless right-to-left is combined with
		// splitCoverBeforeSpread.
		byte pageCount = (twoPageMode && (!rtl || !splitCoverBeforeSpread)) ? (byte) 2 : 1;
		// leftSample decides which sample each side draws and swaps the two numbers. In
		// left-to-right two-page mode with splitCover it is 1, so the left page reads 5 and the
		// right 4; otherwise the left reads 4 and the right 5, or 1 and 2 in right-to-left.
		int leftSample = pageCount == 2 && splitCover ? 1 : 0;
		int sequenceStart = rtl ? 1 : 4;
		// Numbers are formatted with the first configured locale, so digits match the system
		// language.
		NumberFormat numberFormat = NumberFormat.getIntegerInstance(getResources().getConfiguration()
				.getLocales().get(0));
		String leftNumberText = numberFormat.format(sequenceStart + leftSample);
		String rightNumberText = numberFormat.format(sequenceStart + (leftSample ^ 1));
		leftNumber.setText(leftNumberText);
		rightNumber.setText(rightNumberText);
		leftNumber.setVisibility(pageNumbers ? VISIBLE : GONE);
		rightNumber.setVisibility(pageCount == 2 && pageNumbers ? VISIBLE : GONE);
		rightPage.setVisibility(pageCount == 2 ? VISIBLE : GONE);
		// A page is highlighted only in right-to-left: the left one when leftSample is 0, the
		// right one otherwise.
		boolean leftCurrent = rtl && leftSample == 0;
		// Each sample is invalidated only when one of its flags changes; the two alternate flags
		// always take opposite values.
		if ((leftPreview.alternate ? 1 : 0) != leftSample || leftPreview.highlighted != leftCurrent
				|| leftPreview.darkMode != darkMode) {
			leftPreview.alternate = leftSample != 0;
			leftPreview.highlighted = leftCurrent;
			leftPreview.darkMode = darkMode;
			leftPreview.invalidate();
		}
		boolean rightCurrent = rtl && leftSample != 0;
		if (rightPreview.alternate != (leftSample == 0) || rightPreview.highlighted != rightCurrent
				|| rightPreview.darkMode != darkMode) {
			rightPreview.alternate = leftSample == 0;
			rightPreview.highlighted = rightCurrent;
			rightPreview.darkMode = darkMode;
			rightPreview.invalidate();
		}
		// Theme color attribute used to tint the light card background
		int outline = ThemeColors.getColor(pagesCard, R.attr.colorSurfaceVariant);
		// Dark mode uses a fixed card color; light mode blends the theme color with a fixed tint
		// at factor 0.13.
		pagesCard.setCardBackgroundColor(darkMode
				? 0xFF252130
				: ColorUtils.blendColors(0.13F, outline, 0xFF9B86B8));
		// The description names both numbers when two pages show, otherwise only the left one.
		pagesCard.setContentDescription(pageCount == 2
				? getResources().getString(R.string.comic_preview_sample_two, leftNumberText,
						rightNumberText)
				: getResources().getString(R.string.comic_preview_sample_one, leftNumberText));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			int maxPageWidth = Math.round(64f * getResources().getDisplayMetrics().density);
			int horizontalPaddings = Math.round(22f * getResources().getDisplayMetrics().density);
			// Page width is half the room left after 22dp of padding, capped at 64dp and at least
			// 1px, and height is width / 0.72. At density 2 with 300px: (300 - 44) / 2 = 128, the
			// cap is 128, and height is 178.
			int pageWidth = Math.max(1, Math.min(maxPageWidth, (width - horizontalPaddings) / 2));
			// Params are set directly before super.onMeasure, so this same pass uses them without
			// requesting another layout.
			ViewGroup.LayoutParams left = leftPage.getLayoutParams();
			left.width = pageWidth;
			left.height = Math.round(pageWidth / 0.72F);
			ViewGroup.LayoutParams right = rightPage.getLayoutParams();
			right.width = pageWidth;
			right.height = Math.round(pageWidth / 0.72F);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
