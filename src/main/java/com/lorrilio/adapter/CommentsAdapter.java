/*
 * Binds a list of comment maps to list rows. For each row, the value under each key in from goes
 * into the view whose id sits at the same index in to: as text for a text view, or as a picture
 * URL for an image view. setComments swaps the list and redraws.
 */
package com.lorrilio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.free.app.R;
import com.lorrilio.image.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Lists comments: each row's map values under the "from" keys go to the views with the "to" ids;
 * an image view gets the value as the URL of a picture.
 */
public class CommentsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final String[] from;

    private final int[] to;

    private final ImageLoader imageLoader;

    /**
     * May be null; getCount then reports no rows.
     */
    private List<Map<String, Object>> comments;

    public CommentsAdapter(Context context, List<Map<String, Object>> comments, String[] from,
            int[] to, ImageLoader imageLoader) {
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
        this.from = from;
        this.to = to;
        this.imageLoader = imageLoader;
    }

    public final void setComments(List<Map<String, Object>> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous comment's values. Every mapped text or image
        // view is overwritten below, so none of them shows stale data.
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.list_item_comment, parent, false);
        Map<String, Object> comment = comments.get(position);
        // from and to are parallel, so to needs at least as many ids as from has keys. A view that
        // is not found is null, fails both instanceof checks and is skipped.
        for (int i = 0; i < from.length; i++) {
            View view = row.findViewById(to[i]);
            Object value = comment.get(from[i]);
            String text = value == null ? "" : value.toString();
            if (view instanceof ImageView) {
                ImageView image = (ImageView) view;
                // The default picture goes in first, so a recycled row does not show the previous
                // commenter's picture while the new one loads or when there is no URL.
                image.setImageResource(R.drawable.default_user_grey);
                if (!TextUtils.isEmpty(text) && imageLoader != null) {
                    imageLoader.displayImage(text, image);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
        return row;
    }
}
