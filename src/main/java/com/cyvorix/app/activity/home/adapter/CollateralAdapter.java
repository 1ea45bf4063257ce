/*
 * Shows collateral images. Each row loads its image with Universal Image Loader from SERVER_URL
 * followed by the file path, and shows a caption of the form n/total. Tapping an image opens
 * SpaceImageDetailActivity with the whole list and the tapped position.
 */
package com.cyvorix.app.activity.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.SpaceImageDetailActivity;
import com.cyvorix.app.activity.home.model.BidCollateral;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class CollateralAdapter extends BaseAdapter{

	private ArrayList<BidCollateral> collateralList;
	private Context context;
	
	public CollateralAdapter(Context mContext, List<BidCollateral> datas){
		// The list is cast to ArrayList because putParcelableArrayListExtra below needs one.
		// Callers must pass an ArrayList, and its elements must be Parcelable.
		this.collateralList = (ArrayList<BidCollateral>) datas;
		this.context = mContext;
	}
	
	@Override
	public int getCount() {
		return collateralList != null ? collateralList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflated with a null parent, unlike the other adapters, which pass the parent with
			// attachToRoot false.
			convertView = View.inflate(context, R.layout.adapter_collateral_info, null);
			new CollateralHolder(convertView);
		}
		
		final BidCollateral mBidCollateral = collateralList.get(position);
		// The holder created above stored itself as the tag, so a recycled view already carries
		// one.
		CollateralHolder holder = (CollateralHolder) convertView.getTag();
		
		// The file path is appended directly to the server URL, so it must fit onto it as a path.
		ImageLoader.getInstance().displayImage(MyApplication.SERVER_URL + mBidCollateral.getFile_path(), holder.imageView);
		
		// Position 2 in a list of 5 shows "3/5".
		holder.countView.setText(position + 1 + "/" + collateralList.size());
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SpaceImageDetailActivity.class);
                // The full list and the tapped index are sent together so the detail screen can
                // open at the image that was tapped.
                intent.putParcelableArrayListExtra("images", collateralList);
                intent.putExtra("position", position);
                context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class CollateralHolder{
		private SquareImageView imageView;
		private TextView countView;
		
		public CollateralHolder(View view){
			imageView = (SquareImageView)view.findViewById(R.id.img_square);
			countView = (TextView) view.findViewById(R.id.tv_count);
			view.setTag(this);
		}
	}
}
