/*
 * Feeds a ListView with the user's own sheets, one row per SongDao, and narrows the rows by a
 * search text. getCount, getItem and getView read the live songList. originalSongList keeps a copy
 * of every song for filter to rebuild from. updateDatasource swaps both lists and, like filter,
 * ends with notifyDataSetChanged. Rows show category, languages with page count, scoring, title
 * and performer, but no price. The thumbnail address is built from the promo thumb path, whose
 * shop prefix can name the host by itself.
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
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.utils.StringUtil;

public class ListAdapterMySheets extends ArrayAdapter<SongDao> {

	private LayoutInflater inflater;
	/**
	 * The list being shown. Until updateDatasource replaces it, this is the caller's list, also
	 * held by ArrayAdapter, and filter edits it in place.
	 */
	private List<SongDao> songList;
	/**
	 * Full copy of the songs that filter reads from on every call.
	 */
	private List<SongDao> originalSongList = new ArrayList<SongDao>();
	private DisplayImageOptions options;
	private Context context;

	/**
	 * Stored in each row's tag, so a recycled row reuses its looked-up child views.
	 */
	private static class ViewHolder {
		public TextView category;
		public ImageView icon;
		public TextView name;
		public TextView interpret;
		public TextView scoredFor;
		public TextView language;
		public ProgressBar loader;
	}

	public ListAdapterMySheets(Context context, int textViewResourceId, List<SongDao> songList) {
		super(context, textViewResourceId, songList);

		this.songList = songList;
		originalSongList.addAll(songList);
		this.context = context;

		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.nophoto)
			.showImageOnFail(R.drawable.nophoto)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	}

	/**
	 * Counts songList, not the superclass list, which updateDatasource leaves behind.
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

		// Only a freshly inflated row gets a new ViewHolder; recycled rows already carry theirs.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.list_item_my_sheets, parent, false);
			holder = new ViewHolder();

			assert view != null;
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.loader = (ProgressBar) view.findViewById(R.id.loading);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.interpret = (TextView) view.findViewById(R.id.interpret);
			holder.category = (TextView) view.findViewById(R.id.category);
			holder.language = (TextView) view.findViewById(R.id.languages);
			holder.scoredFor = (TextView) view.findViewById(R.id.scored_for);
			view.setTag(holder);
		}

		// Exactly one page takes the singular string, and any other count, including 0, takes the
		// plural.
		String pages;
		if(songList.get(position).getPages() == 1) {
			pages = songList.get(position).getPages() + " " + context.getString(R.string.sheet_downl_page);
		} else {
			pages = songList.get(position).getPages() + " " + context.getString(R.string.sheet_downl_pages);
		}

		holder.language.setText(songList.get(position).getLanguages() + ", " + pages);
		holder.category.setText(songList.get(position).getCategory());
		holder.scoredFor.setText(songList.get(position).getScoredFor());
		holder.name.setText(songList.get(position).getSongName());
		// A performer of at most two characters is left blank, so "AB" shows nothing while "ABC"
		// shows.
		if (songList.get(position).getPerformer().length() > 2) {
			holder.interpret.setText(songList.get(
				position).getPerformer());
		} else {
			holder.interpret.setText("");
		}

		// Each of the three shop prefixes is replaced, wherever it occurs in the path, by that
		// shop's host followed by /sysmusic. A thumb "sk_/12.jpg" thus points at the SK shop host
		// with /sysmusic/12.jpg.
		String imagePath = songList.get(position).getPromoThumb()
			.replace("sk_", "www.music-sk.example/sysmusic")
			.replace("cz_", "www.music-cz.example/sysmusic")
			.replace("eu_", "www.music-eu.example/sysmusic");

		if (!imagePath.contains("www.")) {
			imagePath = User.getInstance().getSelectedServer(context)
				+ File.separator + "sysmusic/" + imagePath;
		}

		// The scheme is added only here, so imagePath never carries one.
		ImageLoader.getInstance()
			.displayImage("http://" + imagePath, holder.icon, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The progress bar restarts at 0 and replaces the icon until a completion
						// or failure callback swaps them back.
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
						holder.icon.setVisibility(View.VISIBLE);
						holder.icon
							.setBackgroundResource(R.drawable.shadow);

					}
				}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Turns bytes loaded into a percent; 300 of 1200 bytes sets the loader to 25.
					holder.loader.setProgress(Math.round(100.0f * current / total));
				}
			});

		return view;
	}

	/**
	 * The query is lowercased with the default locale, passed through StringUtil.removeAccents and
	 * stripped of spaces. It is then matched against each link, lowercased and with hyphens
	 * removed. For example "Ave Maria" becomes "avemaria", which a link "ave-maria" contains. An
	 * empty or all-space query shows every song again.
	 */
	public void filter(String charText) {
		charText = StringUtil.removeAccents(charText.toLowerCase(Locale.getDefault())).replace(" ", "");
		// Each call starts from an empty songList and the full copy, so a shorter query widens the
		// result again.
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
	 * The copy is reset to the new songs so later filters search them. songList becomes the passed
	 * list itself, which filter will then change in place.
	 */
	public void updateDatasource(List<SongDao> songsList) {
		originalSongList.clear();
		this.songList = songsList;
		originalSongList.addAll(songsList);
		notifyDataSetChanged();
	}
}
