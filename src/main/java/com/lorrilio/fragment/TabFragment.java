/*
 * Shows one tab's rows from a TimedCache, asks the DataLoader for more when the list is scrolled
 * to its end, and hands a tapped row's server id to the loader. The cache and the loader can be
 * set before the view exists. onActivityCreated then adds the optional header and empty text,
 * builds the image loader and starts the first load. The loader reports back through
 * onDataChanged, which re-reads the rows from the cache. Arguments pick the row layout, header,
 * empty text and column mapping, with the track defaults as fallback.
 */
package com.lorrilio.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.free.app.R;
import com.lorrilio.image.ImageCache;
import com.lorrilio.image.ImageLoader;
import com.lorrilio.loader.DataLoader;
import com.lorrilio.loader.DataObserver;
import com.lorrilio.model.Album;
import com.lorrilio.model.Song;
import com.lorrilio.model.TimedCache;
import com.lorrilio.util.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab's list: the rows of its TimedCache, loaded by its DataLoader (the next page when the
 * list is scrolled to its end). Each row's columns ("_id", "title", "singerName", "likesCount",
 * "imageUrlText", "serverId") go to the views named in the "from"/"to" arguments: text to text
 * views, the image path to an image view, an id as the view's tag (long[]{id}). A chosen row is
 * handed to the loader by its entity's id.
 */
public class TabFragment extends ListFragment implements DataObserver, AbsListView.OnScrollListener {

    /**
     * Paired by index with DEFAULT_TO. _id becomes a tag on the row layout, the next three go to
     * text views and imageUrlText goes to the icon. serverId is not among the defaults.
     */
    static final String[] DEFAULT_FROM = {"_id", "title", "singerName", "likesCount", "imageUrlText"};
    static final int[] DEFAULT_TO = {R.id.rowLayout, R.id.title, R.id.singerNames, R.id.likeCount, R.id.icon};

    private TimedCache<?> timedCache;
    private DataLoader<?> dataLoader;
    /**
     * The adapter is created with the fragment, so setTimedCache can notify it even before it is
     * attached to the list.
     */
    private final RowAdapter adapter = new RowAdapter();
    private ImageLoader imageLoader;
    private CharSequence emptyMessage;
    private View headerView;

    public void setTimedCache(TimedCache<?> timedCache) {
        this.timedCache = timedCache;
        // notifyDataSetChanged re-reads the rows, so the new cache shows at once.
        adapter.notifyDataSetChanged();
    }

    public void setDataLoader(DataLoader<?> dataLoader) {
        this.dataLoader = dataLoader;
        if (dataLoader != null) {
            // The observer is set before any load so that the results reach onDataChanged. A load
            // starts here only if the view already exists; otherwise onActivityCreated starts it.
            dataLoader.setDataObserver(this);
            if (getView() != null) {
                dataLoader.load(true);
            }
        }
    }

    public void setEmptyMessage(CharSequence message) {
        emptyMessage = message;
        // Before the view exists the message is only stored, and onActivityCreated applies it.
        if (getView() != null) {
            setEmptyText(message);
        }
    }

    /** Whether the list shows only downloaded content (the "isDownloadedOnlyContent" argument). */
    public void setDownloadedOnly(boolean downloadedOnly) {
        // Without an arguments bundle the flag is not stored at all.
        if (getArguments() != null) {
            getArguments().putBoolean("isDownloadedOnlyContent", downloadedOnly);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A value of 0, which is also what a missing key returns, means no header.
        int headerLayout = args.getInt("listHeaderLayoutId");
        // headerView is cleared in onDestroyView, so each new view gets its own header and the
        // same view never gets two.
        if (headerLayout != 0 && headerView == null) {
            headerView = LayoutInflater.from(getActivity()).inflate(headerLayout, getListView(), false);
            getListView().addHeaderView(headerView, null, false);
        }
        // A message set through setEmptyMessage takes precedence over the resource given in the
        // arguments.
        if (emptyMessage == null && args.getInt("emptyListStringResource") != 0) {
            emptyMessage = getString(args.getInt("emptyListStringResource"));
        }
        if (emptyMessage != null) {
            setEmptyText(emptyMessage);
        }
        // A new image cache and loader are built for each view, and onDestroyView releases the
        // loader.
        ImageCache imageCache = new ImageCache(getActivity(), "imageCache");
        imageCache.init(getActivity(), BaseLorrilioApplication.getImageCacheConfig());
        imageLoader = new ImageLoader(getActivity(), getResources().getDimensionPixelSize(R.dimen.footer_album_art_width));
        imageLoader.setImageCache((BaseLorrilioApplication) getActivity().getApplication(), imageCache);
        imageLoader.setDefaultImage(R.drawable.default_album_grey);
        imageLoader.initialize();
        setListAdapter(adapter);
        getListView().setOnScrollListener(this);
        // The list stays hidden until the cache has data. onDataChanged shows it once loading
        // ends.
        setListShown(timedCache != null && timedCache.hasData());
        if (dataLoader != null) {
            dataLoader.load(true);
        }
    }

    @Override
    public void onDestroyView() {
        // The loader goes with the view and is rebuilt in the next onActivityCreated.
        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }
        headerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDataChanged() {
        adapter.notifyDataSetChanged();
        // While the loader still reports that it is loading, the progress state stays up. A null
        // loader counts as finished.
        if (getView() != null && (dataLoader == null || !dataLoader.isLoading())) {
            setListShown(true);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // getItemAtPosition accounts for a header row, which a direct index into the adapter would
        // not.
        Object row = listView.getItemAtPosition(position);
        if (dataLoader != null && row != null) {
            // Any row that is not a Song is cast to Album, so the cache must hold only these two
            // types.
            dataLoader.select(row instanceof Song ? ((Song) row).getServerId() : ((Album) row).getServerId());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // This fires on every scroll callback while the last row is in view. Example: 10 rows,
        // first visible 4 and 6 visible gives 10 >= 10, so load(false) is called. totalCount also
        // counts a header row.
        if (dataLoader != null && totalCount > 0 && firstVisible + visibleCount >= totalCount) {
            dataLoader.load(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (imageLoader != null) {
            // Image loading pauses during a fling and resumes on any other scroll state.
            imageLoader.setPaused(scrollState == SCROLL_STATE_FLING);
        }
    }

    /**
     * A row's value for a column.
     */
    static Object column(Object row, String name) {
        // An unknown column name yields null, which shows as empty text.
        if (row instanceof Song) {
            Song song = (Song) row;
            return "_id".equals(name) ? song.getId() : "serverId".equals(name) ? song.getServerId()
                : "title".equals(name) ? song.getTitle() : "singerName".equals(name) ? song.getArtist()
                : "likesCount".equals(name) ? song.getLikesCount() : "imageUrlText".equals(name) ? song.getImageUrl() : null;
        }
        Album album = (Album) row;
        // For albums, _id and serverId both give the server id.
        return "_id".equals(name) || "serverId".equals(name) ? album.getServerId()
            : "title".equals(name) ? album.getName() : "singerName".equals(name) ? album.getSubtitle()
            : "likesCount".equals(name) ? album.getLikesCount() : "imageUrlText".equals(name) ? album.getImagePath() : null;
    }

    class RowAdapter extends BaseAdapter {
        List<Object> rows = new ArrayList<Object>();

        @Override
        public void notifyDataSetChanged() {
            // The rows are re-read from the cache on every notify, which is how setTimedCache and
            // onDataChanged bring in new data.
            rows = timedCache == null ? new ArrayList<Object>() : timedCache.getItems();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            // A recycled view is reused as it is, so every row depends on the single layout from
            // listItemLayoutId, by default list_item_track.
            View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(args.getInt("listItemLayoutId", R.layout.list_item_track), parent, false);
            String[] from = args.getStringArray("from") != null ? args.getStringArray("from") : DEFAULT_FROM;
            int[] to = args.getIntArray("to") != null ? args.getIntArray("to") : DEFAULT_TO;
            Object row = rows.get(position);
            // Entries beyond the shorter of the from and to arrays are ignored.
            for (int i = 0; i < from.length && i < to.length; i++) {
                // A target id equal to the row's own id means the root view itself, as with
                // rowLayout in DEFAULT_TO.
                View target = view.getId() == to[i] ? view : view.findViewById(to[i]);
                Object value = column(row, from[i]);
                if (target == null) {
                    continue;
                }
                // A Long value becomes a one-element long[] tag instead of text; for example, _id
                // 42 tags rowLayout with {42}. likesCount is excluded so that it is shown as text.
                if (value instanceof Long && !"likesCount".equals(from[i])) {
                    target.setTag(new long[] {(Long) value});
                } else if (target instanceof TextView) {
                    ((TextView) target).setText(value == null ? "" : String.valueOf(value));
                } else if (target instanceof ImageView && imageLoader != null) {
                    // The image column must hold a String. A null or empty path passes a null URL
                    // to displayImage.
                    String path = (String) value;
                    imageLoader.displayImage(TextUtils.isEmpty(path) ? null : ImageUrlBuilder.build(path, false), (ImageView) target);
                }
            }
            return view;
        }
    }
}
