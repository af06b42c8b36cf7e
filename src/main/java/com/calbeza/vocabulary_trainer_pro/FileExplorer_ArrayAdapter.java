package com.calbeza.vocabulary_trainer_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each FileExplorer_Item in a row of the given layout: icon, name, data and date.
 */
public class FileExplorer_ArrayAdapter extends ArrayAdapter<FileExplorer_Item> {

	private int layoutId;

	public FileExplorer_ArrayAdapter(Context context, int layoutId, List<FileExplorer_Item> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}
		FileExplorer_Item o = getItem(position);
		// The item's image is the name of a drawable of this app.
		int iconId = getContext().getResources().getIdentifier(o.getImage(), "drawable", getContext().getPackageName());
		((ImageView) v.findViewById(R.id.fileIcon)).setImageResource(iconId);
		((TextView) v.findViewById(R.id.fileName)).setText(o.getName());
		((TextView) v.findViewById(R.id.fileData)).setText(o.getData());
		((TextView) v.findViewById(R.id.fileDate)).setText(o.getDate());
		return v;
	}
}
