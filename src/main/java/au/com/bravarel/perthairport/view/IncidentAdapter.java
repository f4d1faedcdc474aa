/*
 * RecyclerView adapter that shows one item_incident row per Incident and reports taps. Each new
 * ViewHolder gets dispatchSelection as its click listener. A tap passes the holder's adapter
 * position, which is looked up in the incident list and sent to the OnIncidentSelectedListener set
 * through setListener, so that listener must be set before rows are tapped. SpacingItemDecoration
 * adds a thin white strip above every row but the first.
 */
package au.com.bravarel.perthairport.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.bravarel.perthairport.universal.Incident;
import au.com.perthairport.perthairport.R;

import app.util.GeneralUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import display.DisplayUtil;

public class IncidentAdapter extends RecyclerView.Adapter<IncidentAdapter.ViewHolder>
{
	private final List<Incident> incidents;
	private OnIncidentSelectedListener listener;

	public IncidentAdapter(List<Incident> incidents)
	{
		this.incidents = incidents;
	}

	/**
	 * The index is an adapter position from the clicked holder, e.g. 3 selects incidents.get(3).
	 */
	private void dispatchSelection(int index)
	{
		listener.onIncidentSelected(incidents.get(index));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		holder.bind(incidents.get(position));
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ViewHolder vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_incident, parent, false));

		vh.setClickListener(this::dispatchSelection);

		return vh;
	}

	public void setListener(OnIncidentSelectedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getItemCount()
	{
		return incidents.size();
	}

	public interface OnIncidentSelectedListener
	{
		void onIncidentSelected(Incident incident);
	}

	public static final class SpacingItemDecoration extends RecyclerView.ItemDecoration
	{
		/**
		 * Reused for every strip so drawing does not allocate.
		 */
		private final Paint paint = new Paint();

		@Override
		public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state)
		{
			// mark the first view so it gets no top spacing
			int idx = parent.getChildAdapterPosition(v);

			// Position -1 means the view is no longer in the adapter; its tag is then left as is,
			// so its offset stays the same.
			if (idx == 0)
				v.setTag(true);
			else if (idx != -1)
				v.setTag(null);

			int spacing = (int)DisplayUtil.dpToPx(2, parent.getResources());

			outRect.left = 0;
			outRect.top = v.getTag() != null ? 0 : spacing;
			outRect.right = 0;
			outRect.bottom = 0;
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
		{
			int spacing = (int)DisplayUtil.dpToPx(2, parent.getResources());

			paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.white));

			// Starts at child 1, so the topmost visible child gets no strip. Each strip fills the
			// gap above its child, between the child's inner padding edges.
			for (int i = 1; i < parent.getChildCount(); i++)
			{
				View v = parent.getChildAt(i);
				int left = v.getLeft() + v.getPaddingLeft();
				int right = v.getRight() - v.getPaddingRight();

				c.drawRect(left, v.getTop() - spacing, right, v.getTop(), paint);
			}
		}
	}

	@SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.title)
		TextView mTitle;
		@BindView(R.id.type)
		TextView mType;

		private OnViewHolderClickListener clickListener;

		public ViewHolder(View itemView)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);
			// The position is read at click time, so it reflects where the holder sits now rather
			// than where it was when created.
			itemView.setOnClickListener(v -> clickListener.onClick(getAdapterPosition()));
		}

		public void bind(Incident incident)
		{
			// The type is title-cased by GeneralUtil before display; the title is shown as given.
			mType.setText(GeneralUtil.toTitleCase(incident.type));
			mTitle.setText(incident.title);
		}

		public void setClickListener(OnViewHolderClickListener listener)
		{
			clickListener = listener;
		}

		public interface OnViewHolderClickListener
		{
			void onClick(int index);
		}
	}
}
