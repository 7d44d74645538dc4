package com.telsator.digimagkiosk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.telsator.digimagsolution.R;

/**
 * A GridView that is tiled with a shelf drawable instead of a color.
 */
public class LibraryGridView extends GridView {

	/**
	 * Decoded for the current orientation and replaced only when the orientation changes.
	 */
	private Bitmap shelf;
	private int orientation;

	public LibraryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stored so that onConfigurationChanged decodes a new bitmap only on a real orientation
		// change.
		orientation = context.getResources().getConfiguration().orientation;
		updateShelf();
	}
	
	/**
	 * Update the shelf bitmap from the portrait or landscape image depending
	 * on the current orientation.
	 */
	private void updateShelf() {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			shelf = BitmapFactory.decodeResource(getResources(),
				R.drawable.library_shelf_portrait);
		} else {
			shelf = BitmapFactory.decodeResource(getResources(),
				R.drawable.library_shelf_landscape);
		}
	}
	
	/**
	 * Tiles the shelf bitmap over the whole view before drawing the children.
	 * Each row of shelves is aligned with the top of the first child.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// For tiling the top of the shelf with the first item
		int top = 0;
		if (getChildCount() > 0) {
			View firstChild = getChildAt(0);
			// Tiles start at the first child's top, so the shelves move with the items while
			// scrolling. When that top is positive, the strip above it is left untiled.
			top = firstChild.getTop();
		}
		
		// Size of one shelf tile and of this view
		int cellWidth = shelf.getWidth();
		int cellHeight = shelf.getHeight();
		int width = getWidth();
		int height = getHeight();
		
		// Keep drawing rows, shifted by cellHeight, until all heights are filled
		while (top < height) {
			
			// Fill row with shelf bitmap
			for (int col = 0; col < width; col += cellWidth) {
				// Columns repeat at tile-width steps. For example, width 700 and tile 256 give
				// columns at 0, 256 and 512, and the last one is clipped.
				canvas.drawBitmap(shelf, col, top, null);
			}
			top += cellHeight;
		}
		// Called after the shelves are drawn, so the children are painted over them.
		super.dispatchDraw(canvas);
	}

	/**
	 * Reloads the shelf if the orientation changed.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			updateShelf();
		}
	}
}
