/*
 * Binds a list of Finance packages to rows that show a poster, name, price, episode count and
 * purchased marker. The adapter keeps the list it was given, and setlist and clearData change that
 * same list in place before asking the view to redraw. Posters are fetched through
 * BitmapLoadManager using the image URL prefix from ConstantUtil. A default image is set first, so
 * a recycled row does not show the previous row's poster while the new one loads.
 */
package com.lorvirel.edu.finance.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.finance.R;
import com.lorvirel.edu.finance.bean.Finance;
import com.lorvirel.edu.finance.bean.PackageInfo;
import com.lorvirel.edu.finance.imgloader.BitmapLoadManager;
import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class PackageAdapter extends BaseAdapter {
	private List<Finance> finances;
	private Activity mContext;

	public PackageAdapter(Activity context, List<Finance> finances) {
		super();
		this.finances = finances;
		this.mContext = context;
	}

	/**
	 * The list is cleared before the copy, so passing in the adapter's own list leaves it empty.
	 * The constructor's list must be non-null and mutable.
	 */
	public void setlist(List<Finance> list) {
		finances.clear();
		finances.addAll(list);
		notifyDataSetChanged();
	}

	public void clearData() {
		finances.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return finances == null ? 0 : finances.size();
	}

	@Override
	public Object getItem(int index) {
		// An index out of range gives null instead of throwing.
		return (index < 0 || index >= getCount()) ? null : finances.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Finance finance = finances.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_pkg, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.epsodes = (TextView) convertView.findViewById(R.id.item_episodes);
			holder.price = (TextView) convertView.findViewById(R.id.item_price);
			holder.purchased = (ImageView) convertView.findViewById(R.id.item_purchased);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind, and the deal check below sets the final state.
		holder.purchased.setVisibility(View.INVISIBLE);
		// 设置默认的图片
		holder.img.setImageResource(R.drawable.img_default_small);
		PackageInfo pkg = finance.getPackageInfo();
		// Poster, title and price are set only when PackageInfo exists; otherwise title and price
		// are cleared.
		if (pkg != null) {
			String posterUrl = pkg.getIcon();
			if (TextUtils.isEmpty(posterUrl)) {
				Log.w(getClass().getSimpleName(), "name=" + pkg.getPname() + "; posterURL=" + posterUrl);
			} else {
				// The load may finish later, and BitmapLoadManager checks the view's tag so that
				// only the latest requested URL is shown.
				BitmapLoadManager.startLoadImage(ConstantUtil.PRE_URL_FOR_IMAGE + posterUrl, holder.img);
			}
			holder.title.setText(pkg.getPname());
			holder.price.setText(String.format(parent.getContext().getString(R.string.pkg_price), pkg.getPrice()));
			LogUtils.i("name = " + pkg.getPname() + " price =" + pkg.getPrice());
			LogUtils.i("name = " + pkg.getPname() + " paymode =" + pkg.getPaymode());
		} else {
			holder.title.setText("");
			holder.price.setText("");
		}

		// The count is a long, and it fills the pkg_episodes format whether or not PackageInfo
		// exists.
		holder.epsodes.setText(String.format(mContext.getString(R.string.pkg_episodes), finance.getCount()));
		// A deal of 0 shows the purchased marker, and any other value hides it.
		if (finance.getDeal() == 0) {
			holder.purchased.setVisibility(View.VISIBLE);
		} else {
			holder.purchased.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public ImageView purchased;
		public TextView title;
		public TextView price;
		public TextView epsodes;
	}
}
