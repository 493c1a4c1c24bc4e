package net.valnelio.calculator.playbets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the saved series of a system on the load panel: row i shows dataModels.get(i) in the
 * layout row, with its name, the date of its last bet, its sum and the Open/Close flag.
 */
public class CustomAdapter extends ArrayAdapter<DataModel> {

	public CustomAdapter(ArrayList<DataModel> dataModels, Context context) {
		super(context, R.layout.row, dataModels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, parent, false);
		}
		DataModel dataModel = getItem(position);
		((TextView) convertView.findViewById(R.id.nameSystem)).setText(dataModel.getNameSystem());
		((TextView) convertView.findViewById(R.id.dateLastBet)).setText(dataModel.getDateLastBet());
		((TextView) convertView.findViewById(R.id.sumBet)).setText(dataModel.getSumBet());
		((TextView) convertView.findViewById(R.id.flagClosedSystem)).setText(dataModel.getFlagClosedSystem());
		return convertView;
	}
}
