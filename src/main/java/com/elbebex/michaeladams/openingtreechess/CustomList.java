/*
 * Turns a flat list of cell strings into grid rows, where each position is one cell inflated from
 * the book_list_single layout. Text color and backgrounds come from the shared settings object,
 * and the first five positions form the header. Callers fill and clear the public text, from and
 * to lists directly, so they must notify the adapter after changing them.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class CustomList extends BaseAdapter {


	
	private final Activity context;

	public ArrayList<String> text;
	
	public ArrayList<Integer> from;
	public ArrayList<Integer> to;

	OpeningsSharedSettings mySettings = null;
	

	public CustomList(Activity context, String[] text, OpeningsSharedSettings mys) {

		this.context = context;
		
		this.text = new ArrayList<String>();
		
		this.from = new ArrayList<Integer>();
		this.to = new ArrayList<Integer>();

		this.mySettings = mys;
		
		// The array is copied into a fresh list, so later clear and add calls leave the caller's
		// array alone.
		for ( int i = 0; i < text.length; i++) {
			this.text.add(text[i]);
		}

	}

	@Override
	public int getCount() {
		return text.size();
	}
	
	/**
	 * Returns the position itself, not the cell text.
	 */
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.book_list_single, null, true);


		TextView txtTitle = rowView.findViewById(R.id.txt);

		// A position past the end of the list shows a dash instead of throwing.
		if ( position < text.size()) {

			txtTitle.setText(text.get(position));

		} else {

			txtTitle.setText("-");

		}
		
		
		rowView.getHeight();

		txtTitle.setTextSize( 18 );
		
		
		// Color type 4 gets white text and any other value gets black.
		if ( mySettings.moveAreaColorType == 4 ) {

			txtTitle.setTextColor( Color.parseColor("#FFFFFF") );
		
		} else {
			
			txtTitle.setTextColor( Color.parseColor("#000000") );
			
		}
		

			// first row of five cells is the header, then rows alternate colors
			if ( position <  5 ) {

				rowView.setBackgroundColor( mySettings.moveAreaHeaderColor );


			} else {
		
				int row = 0;
	
				// Position 12 is row 2 (even, primary background) and position 7 is row 1 (secondary
				// background).
				row = position / 5;
	
 
				if ( row % 2 == 0 ) {
		
					rowView.setBackgroundColor( mySettings.moveAreaBackgroundColor );
		
		
				} else {
							
					rowView.setBackgroundColor( mySettings.moveAreaSecondaryBackgroundColor );

				}

			}
		

		return rowView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
