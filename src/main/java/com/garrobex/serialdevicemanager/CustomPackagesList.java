/*
 * Adapts a list of PackageInfoData to rows that each show one item's name and icon, using the
 * list_item_with_icon_sdm layout.
 */
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomPackagesList extends ArrayAdapter<PackageInfoData>{

	private final ArrayList<PackageInfoData> packageInfos;
	private Context context;

	public CustomPackagesList(Context context, ArrayList<PackageInfoData> packageInfoDatas) {
		super(context, R.layout.list_item_with_icon_sdm, packageInfoDatas);

		this.context = context;
		this.packageInfos = packageInfoDatas;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and the recycled view passed in is not reused;
		// position indexes the same list handed to the superclass, so the two stay in step.
		View rowView = inflater.inflate(R.layout.list_item_with_icon_sdm, null, true);

		TextView txtTitle = (TextView) rowView.findViewById(R.id.item_name);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

		txtTitle.setText(packageInfos.get(position).getName());
		imageView.setImageDrawable(packageInfos.get(position).getIcon());

		return rowView;
	}
}
