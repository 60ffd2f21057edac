/*
 * Binds knowledge articles to rows of fixed pixel height, enlarging the row at featurePosition,
 * and gives each row a solid colour chosen by its position. Each row's tag is set to its position
 * so that outside code can find a row by position. swipeType is only stored and returned here; the
 * adapter itself never reads it.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.Knowledge;
import com.obvatia.app.util.DateFormatUtil;
import com.obvatia.app.widget.BaseAdapter;

import java.util.List;

/**
 * 知识库首页列表：每行以背景色块衬托标题，其中一行（featurePosition）放大显示。
 * 行的tag为其位置（Integer），KbFragment据此找到行并在拖动时调整行高。
 */
public class KbAdapter extends BaseAdapter<Knowledge> {

	/** 普通行和放大行的高度（像素），与KbFragment中的拖动计算一致 */
	public static final int ITEM_HEIGHT = 210;
	public static final int FEATURE_HEIGHT = 460;

	// 行背景色，深色以保证白字可读
	private static final int[] COLORS = { 0xFF3A6EA5, 0xFF4A8C5C, 0xFF8C5A3C, 0xFF6A4C93, 0xFF2F7F86 };
	/**
	 * Lazy cache of one 1x1 bitmap per colour, shared by every row that uses that colour.
	 */
	private final Bitmap[] bitmaps = new Bitmap[COLORS.length];

	private LayoutInflater mInflator;
	// 手指滑动方向：0 无，1 向上，2 向下
	private int swipeType = 0;
	/**
	 * The row drawn enlarged; defaults to 0, the first row.
	 */
	private int featurePosition = 0;

	public KbAdapter(Context context, List<Knowledge> data) {
		super(context, data);
		mInflator = LayoutInflater.from(context);
	}

	public int getSwipeType() {
		return swipeType;
	}

	public void setSwipeType(int swipeType) {
		this.swipeType = swipeType;
	}

	public int getFeaturePosition() {
		return featurePosition;
	}

	public void setFeaturePosition(int featurePosition) {
		this.featurePosition = featurePosition;
	}

	/** 第position行的背景图：按位置轮换的纯色块 */
	public Bitmap getBitmap(int position) {
		// Colours repeat every five rows: position 7 gives 7 % 5 = 2, the third colour, and abs
		// turns -3 into 3.
		int index = Math.abs(position) % COLORS.length;
		if (bitmaps[index] == null) {
			bitmaps[index] = Bitmap.createBitmap(new int[] { COLORS[index] }, 1, 1, Bitmap.Config.ARGB_8888);
		}
		return bitmaps[index];
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflator.inflate(R.layout.kb_item, parent, false);
		}
		// The tag holds the position rather than a view holder, so the child views are looked up
		// again on each bind.
		view.setTag(position);
		boolean feature = position == featurePosition;
		// Layout params are replaced on every bind because a recycled view may still carry the
		// enlarged height or another row's height.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				feature ? FEATURE_HEIGHT : ITEM_HEIGHT));

		Knowledge knowledge = (Knowledge) getItem(position);
		TextView tv_title = (TextView) view.findViewById(R.id.kb_item_txt);
		tv_title.setText(knowledge.getBiaoti());
		// Title text size follows the enlarged state: 32 for the feature row, 17 otherwise.
		tv_title.setTextSize(feature ? 32 : 17);

		TextView tv_time = (TextView) view.findViewById(R.id.kb_item_time_txt);
		tv_time.setText(DateFormatUtil.toShowDate(knowledge.getShangchuansj(),
				DateFormatUtil.getShortDateFormater(),
				DateFormatUtil.getShowShortDateFormater()));

		ImageView iv_bg = (ImageView) view.findViewById(R.id.kb_item_background);
		iv_bg.setImageBitmap(getBitmap(position));
		return view;
	}
}
