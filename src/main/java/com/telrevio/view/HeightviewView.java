/*
 * Shows a wheel picker for a person's height and keeps the last chosen value as a string. init
 * inflates the layout and builds an adapter. It then fills a list with either centimetre labels or
 * feet-and-inch labels, depending on the user's unit setting, and selects the entry for
 * currHeight. When a fling ends, onEndFling parses the selected label back into a number and
 * stores it in both currHeight and resultHeight, in centimetres or total inches by unit.
 */
package com.telrevio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.moldel.UserConfig;
import com.telrevio.util.Utils;
import com.telrevio.wolder.R;

import java.util.ArrayList;

public class HeightviewView extends LinearLayout implements
		TosGallery.OnEndFlingListener {
	private WheelView mHeightWheel;

	private TextView mTitleTV;
	ArrayList<TextInfo> mHeight = new ArrayList<TextInfo>();
	
	/** 返回结果 */
	private String resultHeight;
	
	/** 身高值涉及到的常量 */
	private int minHeight = 90;
	private int maxHeight = 230;

	/** 当前选择的身高值 */
	private String currHeight = "170";

	public void setType(TypeHeight type) {
		// A null type falls back to HEGHT, and init rebuilds the whole picker for the new type.
		this.type = (type == null ? TypeHeight.HEGHT : type);
		init();
	}

	public enum TypeHeight {
		HEGHT,
		WEIGHT;
	}

	TypeHeight type = TypeHeight.HEGHT;

	public HeightviewView(Context context) {
		super(context);
		init();
	}

	public HeightviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// resultHeight starts as the current height, so getResultHeight has a value before any
		// fling. A second init (setType) rebuilds the picker in place of the first.
		setData(getCurrHeight());
		removeAllViews();
		// prepareData appends to this list, so it is emptied first; otherwise a second init would
		// double the entries.
		mHeight.clear();
		LayoutInflater.from(getContext()).inflate(R.layout.view_height_picker, this);

		mHeightWheel = findViewById(R.id.picker_one);
		mTitleTV = findViewById(R.id.picker_title_tv);
		// 设置滚动结束监听
		mHeightWheel.setOnEndFlingListener(this);

		mHeightWheel.setScrollCycle(true);
		mHeightWheel.setUnselectedAlpha(0.3f);
		// Only HEGHT sets a title here; for WEIGHT the title stays as the layout gives it.
		switch (type) {
		case HEGHT:
			mTitleTV.setText(R.string.activity_personcenter_height);
			break;
		}
		initData();
	}

	public void initData() {
		// one的初始化
		mHeightWheel.setAdapter(new WheelTextAdapter(getContext()));
		prepareData();
	}

	private void prepareData() {
		// 初始化one的数据
		if(UserConfig.getInstance(getContext()).isEnglishUnit())//英制单位
		{
			
			// Feet 2 to 8, each with inches 1 to 12, give 84 entries from "2f1in" to "8f12in";
			// mIndex holds the feet. Entry k is 25 + k inches, so 170cm (67in) selects "5f7in".
			int minHeightEnglish  = 2;
			int maxHeightEnglish = 9;
			for (int i = minHeightEnglish; i < maxHeightEnglish; i++) {

				String feet = String.format("%sf", i);
				for (int j = 1; j <= 12; j++) {
					String inch = String.format("%sin", j);
					mHeight.add(new TextInfo(i, feet + inch, true));
				}

			
			}
			((WheelTextAdapter) mHeightWheel.getAdapter())
			.setData(mHeight);
			mHeightWheel.setSelection(Integer.parseInt(Utils.cmToIn(getCurrHeight()))
					- minHeightEnglish * 12 - 1);
			

		}else
		{
			// Labels run from "90cm" to "229cm", 140 entries, since maxHeight is excluded; entry k
			// is 90 + k cm, so the default 170 selects index 80.
			for (int i = minHeight; i < maxHeight; i++)
				mHeight.add(new TextInfo(i, String.format("%dcm", i), true));
			
			
			// 把初始化的信息加到adapter里
			((WheelTextAdapter) mHeightWheel.getAdapter())
			.setData(mHeight);
			mHeightWheel.setSelection(Integer.parseInt(getCurrHeight())
					- minHeight);
		}
	}

	
	
	/**
	 * 返回结果
	 */
	public String getResultHeight() {
		return resultHeight;
	}

	/**
	 * 当item停止滚动时执行回调，更新当前身高值
	 */
	@Override
	public void onEndFling(TosGallery v) {
		int position = v.getSelectedItemPosition();
		switch (v.getId()) {
		case R.id.picker_one: {
			
			if(UserConfig.getInstance(getContext()).isEnglishUnit())//英制单位
			{
				// Feet are the digits before 'f' and inches those between 'f' and 'i', so "5f7in"
				// gives 5 and 7.
				int f = Integer.parseInt(mHeight.get(position).mText.substring(0,  mHeight.get(position).mText.indexOf('f')));
				int in = Integer.parseInt(mHeight.get(position).mText.substring(mHeight.get(position).mText.indexOf('f') + 1, mHeight.get(position).mText.indexOf('i')));
				
				// This is total inches, 5 * 12 + 7 = 67, so in this unit currHeight holds inches
				// rather than centimetres.
				String fin = (f*12 + in) + "";
				
				setCurrHeight(fin);
				setData(getCurrHeight());
				
			}else
			{
				// Dropping the last two characters turns "170cm" into "170".
				setCurrHeight(mHeight.get(position).mText.substring(0,
						mHeight.get(position).mText.length() - 2));// 截去cm字符串
				setData(getCurrHeight());
			}
			
		}
			break;
		}

	}

	public void setData(String currheight) {
		// resultHeight only mirrors the value it is given; nothing here converts units.
		resultHeight = currheight;
	}

	public String getCurrHeight() {
		return currHeight;
	}

	public void setCurrHeight(String currHeight) {
		this.currHeight = currHeight;
	}

	// 给wheelview填充数据的adapter
	protected class WheelTextAdapter extends BaseAdapter {

		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		/**
		 * Inside this adapter mHeight is the item height in dp, shadowing the outer list of
		 * labels.
		 */
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// dip2px multiplies by density, so 50 becomes 100 pixels at density 2.0.
			mHeight = (int) dip2px(context, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			// Only the height goes through dip2px; the width is used as given.
			mHeight = (int) dip2px(mContext, height);
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		private float dip2px(Context context, float val) {
			float density = context.getResources().getDisplayMetrics().density;
			return val * density;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; getView reads the labels through mData.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView textView = null;
			// New TextViews get size, gravity and colour once; recycled ones keep these, and only
			// text and colour are set below.
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				textView = (TextView) convertView;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setTextColor(Color.BLACK);
			}
			if (textView == null) {
				textView = (TextView) convertView;
			}

			TextInfo info = mData.get(position);
			textView.setText(info.mText);
			textView.setTextColor(info.mColor);
			return convertView;
		}
	}

	// 各个控件填充的数据
	protected class TextInfo {
		// 标示index
		public int mIndex;
		public String mText;
		public boolean mIsSelected = false;
		public int mColor = Color.BLACK;

		public TextInfo(int index, String text, boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
			// mColor is black whether or not the entry is selected, and mIsSelected is only
			// stored.
			if (isSelected) {
				mColor = Color.BLACK;
			}
		}
	}
}
