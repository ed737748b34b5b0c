/*
 * Supplies the rows of a game list: each row inflates a two-line layout and fills it by position
 * from a PgnFileClass, with a headline from getGameEntryForGameAt and a detail line from
 * getDetailGameEntryForGameAt, while the string list handed to the superclass sets how many rows
 * there are.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class gamesAdapter extends ArrayAdapter<String> {

    PgnFileClass myFile;

    public gamesAdapter(Context context, ArrayList<String> refs, PgnFileClass thisFile) {
        // Resource id 0 is passed because getView inflates the row layout itself.
        super(context, 0, refs);
        myFile=thisFile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.game_list_single, parent, false);
        }


        TextView text = convertView.findViewById(R.id.txt);
        text.setText(myFile.getGameEntryForGameAt(position,true));
        // Colours are set on every call, so a recycled view never keeps earlier styling.
        text.setTextColor(Color.parseColor("#000000"));
        text.setBackgroundColor(Color.parseColor("#FFFFFF"));

        TextView subText = convertView.findViewById(R.id.subTxt);
        subText.setText(myFile.getDetailGameEntryForGameAt(position));
        subText.setTextColor(Color.parseColor("#000000"));
        subText.setBackgroundColor(Color.parseColor("#FFFFFF"));

        return convertView;
    }

}
