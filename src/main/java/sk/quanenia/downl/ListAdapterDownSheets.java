/*
 * Feeds a ListView with priced sheet-music songs, one row per SongDao, and narrows the rows by a
 * search text. getCount, getItem and getView all read the live songList. originalSongList keeps a
 * separate copy of every song, so each filter call can rebuild songList from it. updateDatasource
 * swaps in a new live list and refreshes that copy, and both it and filter end with
 * notifyDataSetChanged so the ListView redraws. Each row shows page count, languages, scoring,
 * title, performer, a formatted price and a thumbnail fetched by the shared ImageLoader.
 */
package sk.quanenia.downl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sk.quanenia.R;
import sk.quanenia.data.DataManager;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.utils.StringUtil;

public class ListAdapterDownSheets extends ArrayAdapter<SongDao> {

	private LayoutInflater inflater;
	/**
	 * The live list. At construction it is the caller's own list, which ArrayAdapter also holds,
	 * so filter's clear and add change the caller's list in place.
	 */
	private List<SongDao> songList;
	/**
	 * Copy of all songs and the source every filter call reads from; filter itself never changes
	 * it.
	 */
	private List<SongDao> originalSongList = new ArrayList<SongDao>();
	private DisplayImageOptions options;
	private Context context;
	/**
	 * Used only to turn a song's price into display text.
	 */
	private DataManager datamanager;

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView interpret;
		public TextView scoredFor;
		public TextView price;
		public TextView language;
		public ProgressBar loader;
	}

	public ListAdapterDownSheets(Context context, int textViewResourceId, List<SongDao> songList) {
		super(context, textViewResourceId, songList);

		this.songList = songList;
		originalSongList.addAll(songList);
		this.context = context;

		inflater = LayoutInflater.from(context);
		// A song with an empty thumbnail path or a failed load shows the nophoto drawable; loaded
		// images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.nophoto)
			.showImageOnFail(R.drawable.nophoto)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		datamanager = new DataManager(context);
	}

	/**
	 * Counts songList rather than the list handed to the superclass, because updateDatasource
	 * replaces the songList reference.
	 */
	@Override
	public int getCount() {
		return songList.size();
	}

	// Read from songList, as getCount is, so that rows follow updateDatasource.
	@Override
	public SongDao getItem(int position) {
		return songList.get(position);
	}

	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;

		// A recycled row already carries the ViewHolder that the else branch stored in its tag.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.list_item, parent, false);
			holder = new ViewHolder();

			assert view != null;
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.interpret = (TextView) view.findViewById(R.id.interpret);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.scoredFor = (TextView) view.findViewById(R.id.scored_for);
			holder.language = (TextView) view.findViewById(R.id.lang);
			holder.loader = (ProgressBar) view.findViewById(R.id.loading);

			view.setTag(holder);
		}

		// The singular page string is picked only for exactly one page: 1 gives "1 " plus the
		// singular text, while 0 and 3 both take the plural text.
		String pages;
		if(songList.get(position).getPages() == 1) {
			pages = songList.get(position).getPages() + " " + context.getString(R.string.sheet_downl_page);
		} else {
			pages = songList.get(position).getPages() + " " + context.getString(R.string.sheet_downl_pages);
		}

		holder.language.setText(songList.get(position).getLanguages() + ", " + pages);
		holder.scoredFor.setText(songList.get(position).getScoredFor());
		holder.name.setText(songList.get(position).getSongName());
		// Performer names of two characters or fewer show as blank, so "AB" is hidden and "ABC" is
		// shown.
		if (songList.get(
			position).getPerformer().length() > 2) {
			holder.interpret
				.setText(songList.get(position).getPerformer());
		} else {
			holder.interpret.setText("");
		}
		holder.price.setText(datamanager.getFormattedString(songList.get(
			position).getPrice()));

		ImageLoader.getInstance()
			.displayImage("http://"
					+ User.getInstance().getSelectedServer(context)
					+ File.separator + "sysmusic/"
					+ songList.get(position).getPromoThumb(), holder.icon, options,
				new SimpleImageLoadingListener() {
					// The loader takes the icon's place while the image loads; the failure and
					// completion callbacks swap them back.
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.loader.setProgress(0);
						holder.loader.setVisibility(View.VISIBLE);
						holder.icon.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
					                            FailReason failReason) {
						holder.loader.setVisibility(View.GONE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.icon
							.setBackgroundResource(R.color.transparent);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
					                              Bitmap loadedImage) {
						holder.loader.setVisibility(View.GONE);
						// The shadow background is set only on success; on failure the background
						// stays transparent around the nophoto image.
						holder.icon
							.setBackgroundResource(R.drawable.shadow);
						holder.icon.setVisibility(View.VISIBLE);
					}
				}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Converts the bytes loaded so far into a percent, so 512 of 2048 gives 25.
					holder.loader.setProgress(Math.round(100.0f * current / total));
				}
			});

		return view;
	}

	/**
	 * Normalises the query by lowering its case with the default locale, passing it through
	 * StringUtil.removeAccents and dropping spaces. It then keeps the songs whose lowercased link,
	 * with hyphens removed, contains the query. For example "Ave Maria" becomes "avemaria" and
	 * matches a link "ave-maria". An empty or all-space query restores every song.
	 */
	public void filter(String charText) {
		charText = StringUtil.removeAccents(charText.toLowerCase(Locale.getDefault())).replace(" ", "");
		// songList is rebuilt from the full copy each time, so successive filters replace one
		// another instead of narrowing further.
		songList.clear();
		if (charText.length() == 0) {
			songList.addAll(originalSongList);
		} else {
			for (SongDao song : originalSongList) {
				if (song.getLink().toLowerCase(Locale.getDefault()).replace("-", "").contains(charText)) {
					songList.add(song);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Refilling the copy makes later filters search the new songs. songList then points at the
	 * passed list itself, so a later filter changes that list in place.
	 */
	public void updateDatasource(List<SongDao> songsList) {
		originalSongList.clear();
		this.songList = songsList;
		originalSongList.addAll(songsList);
		notifyDataSetChanged();
	}
}
