/*
 * Binds a list of incidents to card rows in a RecyclerView and reports taps on a row, or on its
 * more button, to an IncidentListFragment.Callbacks listener. The adapter keeps one selected
 * position: the click handlers and setSelectedPosition write it, setIncidents resets it, and
 * onBindViewHolder reads it to colour the matching row. The highlight therefore follows whichever
 * rows are bound after a change. Each bind fills the holder's cached views with icon, title,
 * address and date, and installs fresh click listeners.
 */
package app.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.UiUtils;

import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.view.IncidentListFragment;

import kotlin.text.StringsKt;

import java.util.List;

/**
 * Adapter class for the incidents recycler view.
 */
public final class IncidentListAdapter extends RecyclerView.Adapter<IncidentListAdapter.IncidentViewHolder> {

    /**
     * stores the row currently selected
     */
    private int selectedPosition;

    /**
     * stores the incidents data
     */
    private List<Incident> incidents;

    /**
     * handler for row clicks
     */
    private IncidentListFragment.Callbacks listener;

    /**
     * -1 means no row is selected.
     */
    public IncidentListAdapter(List<Incident> dataset) {
        // The caller's list is kept, not copied; getItemCount and every bind read it directly.
        this.incidents = dataset;
        this.selectedPosition = -1;
    }

    /**
     * Records the row's bind-time position. The highlight only changes when rows are next bound.
     */
    private static final void onItemClick(IncidentListAdapter adapter, int position, Incident incident, IncidentViewHolder holder, View view) {
        // This is the index within incidents as it was at bind time.
        adapter.selectedPosition = position;

        // Before setListener, or after null is passed to it, a tap only changes the selection.
        if (adapter.listener != null) {

            // The whole row view is passed, not the card that was tapped.
            adapter.listener.onTextSelected(incident.getTextId(), holder.itemView);
        }

    }

    /**
     * Records the selection the same way, then passes the more button view to the callback.
     */
    private static final void onMoreClick(IncidentListAdapter adapter, int position, Incident incident, View view) {
        adapter.selectedPosition = position;

        if (adapter.listener != null) {
            // Here the tapped button itself is passed, unlike in onItemClick.
            adapter.listener.onTextLongPressed(incident.getTextId(), view);
        }

    }

    @Override
    public void onBindViewHolder(IncidentViewHolder holder, int position) {
        // position must be below getItemCount; the list is read directly, so a list changed
        // without notifying the adapter can throw here.
        Incident incident = this.incidents.get(position);

        TypedValue outValue = new TypedValue();

        android.content.res.Resources.Theme currentTheme = holder.getCardView().getContext().getTheme();

        currentTheme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Only the selected row gets primary_light. All other rows are reset to
        // bottom_view_background, since a recycled holder otherwise keeps its previous colour.
        int rowColor = R.color.bottom_view_background;
        // With selectedPosition at -1 no row matches, since bound positions are never negative.
        if (position == this.selectedPosition) {
            rowColor = R.color.primary_light;
        }

        holder.setIncident(incident);

        UiUtils.Helpers helpers = UiUtils.instance;
        // Reads back the incident just stored, so it is the same object as incident.
        Incident rowIncident = holder.getIncident();
        int iconResId = helpers.getCategoryIcon(rowIncident.getCategory());

        // The icon is decoded with resources from the application context, not the row's context.
        App application = App.companion.getInstance();
        Context context = application.getApplicationContext();

        Resources res = context.getResources();

        // The icon bitmap is decoded from resources on every bind.
        Bitmap bitmap = BitmapFactory.decodeResource(res, iconResId);
        holder.getIconView().setImageBitmap(bitmap);

        String category = incident.getCategory();
        // For the "Average Travel Speeds" category, the description is shown as the title instead.
        boolean isTravelSpeeds = StringsKt.endsWith(category, "Average Travel Speeds", true);
        // The true flag ignores case, so a category ending in "average travel speeds" also
        // switches the title.
        if (isTravelSpeeds) {
            category = incident.getDescription();
        }

        holder.getTitleView().setText(category);
        holder.getDescriptionView().setText(incident.getAddress());
        holder.getDateView().setText(incident.getPublished());
        // The listeners capture the bind-time position and incident, so clicks report those until
        // the row is bound again.
        holder.getCardView().setOnClickListener((view) -> {
            onItemClick(this, position, incident, holder, view);
        });
        holder.getMoreButton().setOnClickListener((view) -> {
            onMoreClick(this, position, incident, view);
        });

        // ContextCompat resolves the colour resource against the card's own context.
        holder.getCardView().setBackgroundColor(androidx.core.content.ContextCompat.getColor(holder.getCardView().getContext(), rowColor));
    }

    @Override
    public IncidentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.incident_row, parent, false);
        return new IncidentViewHolder(view);
    }

    /**
     * The old selection index would point at a different incident in the new list, so it is reset.
     */
    public final void setIncidents(List<Incident> dataset) {
        this.incidents = dataset;
        this.selectedPosition = -1;
        // Every row is rebound, so the new data and the cleared highlight show at once.
        notifyDataSetChanged();
    }

    public final void setListener(IncidentListFragment.Callbacks listener) {
        this.listener = listener;
    }

    /**
     * Any negative position is stored as -1, meaning no selection.
     */
    public final void setSelectedPosition(int position) {
        // For example, -5 is stored as -1; a position at or past the end is kept and simply
        // matches no row.
        this.selectedPosition = position < 0 ? -1 : position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list here throws NullPointerException.
        return this.incidents.size();
    }

    public static final class IncidentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on every bind, and null until the first one.
         */
        private Incident incident;
        private final View cardView;
        private final TextView descriptionView;
        private final TextView titleView;
        private final TextView dateView;
        private final ImageView iconView;
        private final ImageView moreButton;

        /**
         * View lookups run once per holder, and every bind reuses them.
         */
        public IncidentViewHolder(View itemView) {
            super(itemView);

            // findViewById returns null if the layout lacks an id, which would surface as a
            // NullPointerException during bind.
            this.cardView = itemView.findViewById(R.id.cardView);
            this.titleView = itemView.findViewById(R.id.titleTextView);
            this.descriptionView = itemView.findViewById(R.id.descriptionTextView);
            this.dateView = itemView.findViewById(R.id.pubDateTextView);
            this.iconView = itemView.findViewById(R.id.incidentTypeImageView);
            this.moreButton = itemView.findViewById(R.id.moreImageButton);
        }

        public final View getCardView() {
            return this.cardView;
        }

        public final TextView getDescriptionView() {
            return this.descriptionView;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final Incident getIncident() {
            return this.incident;
        }

        public final ImageView getMoreButton() {
            return this.moreButton;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final void setIncident(Incident incident) {
            this.incident = incident;
        }
    }
}
