/*
 * Shows an attendee's details in an indefinite Snackbar. It fills a custom layout with the name,
 * check-in and check-out text, a downscaled photo, and a RecyclerView of header/value pairs.
 * FieldAdapter copies the attendee's header and value arrays and binds each pair as a hint and an
 * EditText value. decodeFile first reads only the image bounds, then decodes using a power-of-two
 * sample size that leaves both sides of the image at least 240 pixels.
 */
package com.garrobex.mobileattendance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ItemCardView {
	/**
	 * make replaces this instance on every call, so it always refers to the most recent activity.
	 */
	private static ItemCardView itemCard = null;
	private Activity m_Activity = null;

	private ItemCardView(Activity activity) {
		m_Activity = activity;
	}

	public static ItemCardView make (Activity activity) {
		itemCard = new ItemCardView(activity);
		return itemCard;
	}

	public void showItem(View parentView, final Attendee person) {
		LayoutInflater inflater = (LayoutInflater) m_Activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// The Snackbar is indefinite, so it stays until the dismiss button is pressed.
		final Snackbar snackbar = Snackbar.make(parentView, "", Snackbar.LENGTH_INDEFINITE);
		Snackbar.SnackbarLayout snlayout = (Snackbar.SnackbarLayout) snackbar.getView();
		View layout = inflater.inflate(R.layout.detailed_item_info , (ViewGroup) m_Activity.findViewById(R.id.card_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.person_photo);

		TextView textName = (TextView) layout.findViewById(R.id.person_id);
		// Falls back to the id when the attendee has no name.
		if (person.strName != null) {
			textName.setText(person.strName);
		} else {
			textName.setText(person.strId);
		}

		TextView textCheckedIn = (TextView) layout.findViewById(R.id.person_checkedin);
		textCheckedIn.setText(person.strCheckedIn);

		TextView textCheckedOut = (TextView) layout.findViewById(R.id.person_checkedout);
		textCheckedOut.setText(person.strCheckedOut);

		Button buttonDismiss = (Button) layout.findViewById(R.id.buttonDismiss);
		buttonDismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				snackbar.dismiss();
			}
		});
		RecyclerView recycler = (RecyclerView) layout.findViewById(R.id.recyclerView);
		recycler.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(m_Activity);
		recycler.setLayoutManager(llm);
		recycler.setAdapter(new FieldAdapter (person));
		recycler.getAdapter().notifyDataSetChanged();

		TextView tv = (TextView) snlayout.findViewById(R.id.snackbar_text);
		// Hides the Snackbar's own text, so only the inflated layout is visible.
		tv.setVisibility(View.INVISIBLE);

		// First tries the media folder. If the file is not there, it builds a path from the
		// URL-derived file name inside the folder chosen by HashImageTool.
		String strFileFullName = Constants.MEDIA_PIC_PATH + "/" + person.strPhotoFile;
		File file = new File(strFileFullName);
		if (file.exists() == false) {
			String strImageName = DownloadImagesTask.getURLFile(person.strPhotoFile);
			strFileFullName = HashImageTool.getOutputFolderForFile(strImageName) + strImageName;
			MainActivity.gLogger.putt("ItemCardView draw image: %s\n", strFileFullName);
		}
		File f = new File(strFileFullName);
		// If neither path exists, no image is set and the layout's default stays.
		if (f.exists()) {
			Bitmap dw = decodeFile(f);
			image.setImageBitmap(dw);
		}
		snlayout.addView(layout);
		snackbar.show();
	}

	/**
	 * Returns a bitmap sampled down by a power of two, or null when the file cannot be opened.
	 */
	private Bitmap decodeFile(File f) {
		try {
			//decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass returns no bitmap and only fills outWidth and
			// outHeight.
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			//Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE=240;
			int width_tmp=o.outWidth, height_tmp=o.outHeight;
			int scale=1;
			while(true){
				// Example for 1000x800: at scale 1, halving gives 500x400, both at least 240, so
				// scale becomes 2. At scale 2, halving gives 250x200, and 200 is below 240, so the
				// loop stops. Decoding then yields about 500x400.
				if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE)
					break;
				scale*=2;
			}

			//decode with current scale values
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {}
		return null;
	}

	class FieldAdapter extends RecyclerView.Adapter<FieldAdapter.ViewHolder> {
		String[] m_Header;
		String[] m_Values;

		public class ViewHolder extends RecyclerView.ViewHolder {
			EditText m_personField;
			TextInputLayout m_PersonTextInput;
			ViewHolder(View itemView) {
				super(itemView);
				m_personField = (EditText)itemView.findViewById(R.id.person_field);
				m_PersonTextInput = (TextInputLayout) itemView.findViewById(R.id.person_field_name);
			}
		}
		FieldAdapter(Attendee attendee){
			// Cloned arrays keep later changes to the attendee from altering the rows already
			// shown.
			m_Header = attendee.getHeader().clone();
			m_Values = attendee.getValues().clone();
		}

		@Override
		public int getItemCount() {
			// The header count sets the row count.
			return m_Header.length;
		}

		@Override
		public FieldAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detailed_item_info_field, viewGroup, false);
			ViewHolder pvh = new ViewHolder(v);
			return pvh;
		}

		@Override
		public void onBindViewHolder(FieldAdapter.ViewHolder personViewHolder, int position) {
			// Each position indexes both arrays, so values needs at least as many entries as
			// headers.
			personViewHolder.m_personField.setText(m_Values[position]);
			personViewHolder.m_PersonTextInput.setHint(m_Header[position]);
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
		}
	}
}
