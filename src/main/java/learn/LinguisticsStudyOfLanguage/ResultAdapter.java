/*
 * Shows the topic screen's entries, one inflated row per item, and reuses recycled rows.
 */
package learn.LinguisticsStudyOfLanguage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The topic screen's list: one row (layout result) an entry. An item's id is its dictionary id.
 */
public class ResultAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final ArrayList<WordItem> entries;

	public ResultAdapter(Context context, ArrayList<WordItem> entries)
	{
		this.inflater = LayoutInflater.from(context);
		// Stored as given, not copied, so the count and the rows follow whatever the list holds
		// when they are asked for.
		this.entries = entries;
	}

	@Override
	public int getCount()
	{
		return entries.size();
	}

	@Override
	public Object getItem(int position)
	{
		return entries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id a click reports is the dictionary id, not the position.
		return entries.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is assumed to come from the same layout, so its two text views are found
		// again by id.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.result, parent, false);
		WordItem entry = entries.get(position);
		((TextView) row.findViewById(R.id.word)).setText(entry.getWord());
		((TextView) row.findViewById(R.id.definition)).setText(entry.getDefinition());
		return row;
	}
}
