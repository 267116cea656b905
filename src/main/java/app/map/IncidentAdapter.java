/*
 * Binds a list of incidents to RecyclerView rows showing address, category and a category icon,
 * and highlights one selected row. A tap records the row position and rebinds every row so only
 * that row keeps the highlight colour. It then reports the position to the
 * SimpleListFragment.Callbacks listener. Each row uses a view holder that looks up its three child
 * views once.
 */
package app.map;

import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.view.SimpleListFragment;

import app.image.UiUtils;

import java.util.ArrayList;

public final class IncidentAdapter extends RecyclerView.Adapter<IncidentAdapter.IncidentViewHolder> {

    private final ArrayList<Incident> items;

    private final SimpleListFragment.Callbacks listener;

    /**
     * Position of the highlighted row. -1 means none, and no bound position matches it.
     */
    private int selectedPosition = -1;

    public IncidentAdapter(final ArrayList<Incident> items, final SimpleListFragment.Callbacks listener) {
        super();
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.items = items;
        this.listener = listener;
    }

    /**
     * Records the selection before telling the listener, and binds the rows again so the
     * highlight moves to the tapped row.
     */
    private static final void handleClick(IncidentAdapter adapter, int position, View v) {
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        adapter.listener.onItemSelected(position);
    }

    @Override
    public IncidentAdapter.IncidentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        final View view = inflater.inflate(R.layout.simple_list_row, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new IncidentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final IncidentAdapter.IncidentViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final Incident incident = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(incident, "mItems[position]");
        // The theme's selectableItemBackground is resolved on each bind so unselected rows get it
        // back. Without this, a recycled holder that was highlighted before would keep the
        // highlight colour.
        final TypedValue typedValue = new TypedValue();
        final Theme theme = holder.itemView.getContext().getTheme();
        theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        final TextView titleView = holder.getTitleView();
        titleView.setText(incident.getAddress());
        final TextView subtitleView = holder.getSubtitleView();
        subtitleView.setText(incident.getCategory());

        // The category string picks a drawable resource id, which is decoded to a bitmap on every
        // bind.
        final int resId = UiUtils.instance.getCategoryIcon(incident.getCategory());

        Resources resources = holder.itemView.getContext().getResources();
        Bitmap image = BitmapFactory.decodeResource(resources, resId);
        holder.getThumbView().setImageBitmap(image);

        // The listener captures the position at bind time. handleClick's notifyDataSetChanged
        // rebinds all rows, so the captured positions are renewed after each tap.
        holder.itemView.setOnClickListener((v) -> handleClick(this, position, v));

        if (position == this.selectedPosition) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.primary_light));
        } else {
            holder.itemView.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Holds the row's title, subtitle and thumbnail views, found once in the constructor so
     * binding does not search the layout again.
     */
    public static final class IncidentViewHolder extends RecyclerView.ViewHolder {
        private TextView subtitleView;

        private TextView titleView;

        private ImageView thumbView;

        private View view;

        public IncidentViewHolder(final View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.view = itemView;
            this.titleView = this.view.findViewById(R.id.titleTextView);
            this.subtitleView = this.view.findViewById(R.id.subtitleTextView);
            this.thumbView = this.view.findViewById(R.id.thumbImageView);
        }

        public final TextView getSubtitleView() {
            return this.subtitleView;
        }

        public final ImageView getThumbView() {
            return this.thumbView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }
}
