/*
 * Supplies numbered episode cells for one Finance package, one cell per unit of its count. Each
 * cell's title is its 1-based index padded to two digits. The first cell gets a free marker, and
 * the cell at the episode index saved in preferences under the package pid gets a current marker.
 * Cells are recycled through a ViewHolder kept as the view's tag.
 */
package com.lorvirel.edu.finance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.finance.R;
import com.lorvirel.edu.finance.bean.Finance;
import com.lorvirel.edu.finance.util.GlobalMethod;

public class EpisodesAdapter extends BaseAdapter {
	private Finance finance;
	private LayoutInflater mInflater;
	private Context mContext;
	@Override
	public int getCount() {
		// The long count is narrowed to int, and a null package gives an empty list.
		return finance != null ? (int) finance.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than an episode object, so callers only get the index
		// back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public EpisodesAdapter(Context context, Finance finance) {
		this.mInflater = LayoutInflater.from(context);
		this.finance = finance;
		this.mContext = context;
	}

	/**
	 * Caches the cell's child views so that recycled cells skip findViewById.
	 */
	public final class ViewHolder {
		public TextView tv_title;
		public ImageView isFree;
		public ImageView isCurrent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The saved episode index is stored under the package pid. If it is absent or empty, or the
		// package has no info, it defaults to 0, which never highlights any item.
		String positionStr = finance.getPackageInfo() == null ? "" : GlobalMethod.getPreferences(mContext, finance.getPackageInfo().getPid() + "");
		int mPosition = 0;
		if(!TextUtils.isEmpty(positionStr)) {
			// A stored value that is not a whole number makes parseInt throw here.
			mPosition = Integer.parseInt(positionStr);
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_episodes, null);
			convertView.setMinimumHeight(30);
			convertView.setMinimumWidth(30);
			holder.tv_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.isFree = (ImageView) convertView.findViewById(R.id.item_free);
			holder.isCurrent = (ImageView) convertView.findViewById(R.id.item_current);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset first, because a recycled cell may still show a marker from its previous position.
		holder.isFree.setVisibility(View.INVISIBLE);
		
		// Position 8 shows "09" and position 9 shows "10".
		if (position < 9) {
			holder.tv_title.setText("0" + (position + 1));
		} else {
			holder.tv_title.setText("" + (position + 1));
		}
		if(position == 0){
			holder.isFree.setBackgroundResource(R.drawable.cj_button_jishu_free);
			holder.isFree.setVisibility(View.VISIBLE);
		}else if(mPosition > 0 && mPosition == position) {
			holder.isFree.setBackgroundResource(R.drawable.cj_button_jishu_on);
			holder.isFree.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
