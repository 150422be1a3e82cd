/*
 * Adapter that makes one fixed-height, centre-cropped ImageView for each drawable id in the array,
 * with the id itself as the item and the position as the item id; a tap on a tile calls
 * ChooseImage.setimagebak with that tile's id.
 */
package com.ixsazo.wallpaperpokemongo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One image tile for each background; a tap hands its drawable id to the ChooseImage.
 */
public class GirdListAdapter extends BaseAdapter {
	private final Context context;
	private final int[] albumlist;
	private final ChooseImage chooseImage;

	public GirdListAdapter(Context context, int[] albumlist, ChooseImage chooseImage) {
		this.context = context;
		this.albumlist = albumlist;
		this.chooseImage = chooseImage;
	}

	@Override
	public int getCount() {
		return albumlist.length;
	}

	@Override
	public Object getItem(int position) {
		return albumlist[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, and only a new one gets its size and scale type, so
		// those settings must be the same for every tile.
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			// 120 dp converted to pixels: on a screen of density 2.0 a tile is 240 pixels tall.
			int height = (int) (120 * context.getResources().getDisplayMetrics().density);
			img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		img.setImageResource(albumlist[position]);
		// The listener is set on every call, not only on new views, so a recycled tile reports its
		// current position rather than the one it was first made for.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseImage.setimagebak(albumlist[position]);
			}
		});
		return img;
	}
}
