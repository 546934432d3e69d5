/*
 * Feeds a spinner from two parallel arrays, titles and image resource ids, building each row from
 * custom_spinner_row and caching its icon and text views in a ViewHolder stored as the row's tag.
 * The adapter's own ArrayAdapter storage is left empty: getCount and getView read the arrays
 * directly, and drop-down rows reuse getView with a padding adjustment.
 */
package hu.welvirel.onlineradioapplication.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hu.welvirel.onlineradioapplication.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    Context mContext;
    int[] spinnerImages;
    String[] spinnerTitles;
    /**
     * Color resource applied to the icons; it stays 0 with the three-argument constructor, which
     * leaves the icons untinted.
     */
    int iconTint;


    public SpinnerAdapter(@NonNull Context mContext,
                    String[] titles, int[] images) {
        super(mContext, R.layout.custom_spinner_row);
        this.spinnerTitles = titles;
        this.spinnerImages = images;
        this.mContext = mContext;
    }


    public SpinnerAdapter(@NonNull Context mContext,
                    String[] titles, int[] images, int iconTint) {
        super(mContext, R.layout.custom_spinner_row);
        this.spinnerTitles = titles;
        this.spinnerImages = images;
        this.mContext = mContext;
        this.iconTint = iconTint;
    }

    @Override
    public int getCount() {
        // Reports one fewer than the number of titles, so the last title and image never form a
        // row; for example, six titles give five rows, positions 0 to 4.
        return spinnerTitles.length -1;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View item = getView(position, convertView, parent);
        // The drop-down row at position 4 gets 10dp of padding on every side; at density 2 that is
        // 20 px. Rounding by +0.5 gives the nearest pixel. Other rows get the layout's zero padding
        // back, as the row view may be a recycled position-4 row.
        if (position == 4) {
            final float scale = getContext().getResources().getDisplayMetrics().density;
            int pixels = (int) (10 * scale + 0.5f);
            item.findViewById(R.id.settings_name).setPadding(pixels, pixels, pixels, pixels);
        } else {
            item.findViewById(R.id.settings_name).setPadding(0, 0, 0, 0);
        }
        return item;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh holder is built on each call, but it is replaced by the tagged one when a row is
        // recycled.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.custom_spinner_row, parent, false);
            holder.icon = convertView.findViewById(R.id.settings_icon);
            // The tint is applied only when a row is first inflated; recycled rows keep it, and
            // iconTint is the same for every row.
            if (iconTint > 0) {
                holder.icon.setImageTintList(ContextCompat.getColorStateList(mContext, iconTint));
            }
            holder.name = convertView.findViewById(R.id.settings_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // images must have at least getCount entries, indexed the same way as titles.
        holder.icon.setImageResource(spinnerImages[position]);
        holder.name.setText(spinnerTitles[position]);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private static class ViewHolder{
        ImageView icon;
        TextView name;
    }
}
