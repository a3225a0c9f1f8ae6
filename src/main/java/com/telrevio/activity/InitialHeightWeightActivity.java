/*
 * Lets the user pick height and weight by scrolling two rulers. Each final scroll offset is turned
 * into a number shown in a text view. Gender, weight and height are then passed as string extras
 * to the nickname screen. The incoming gender only chooses the illustration, and any value other
 * than "female" shows the male one. Each scroll view starts its scroller task on every touch and
 * reports its resting offset to a stop listener.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevio.common.ImageUtils;
import com.telrevio.view.ObservableHorizontalScrollView;
import com.telrevio.view.ObservableVerticalScrollView;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class InitialHeightWeightActivity extends BaseActivity{
	@ViewInject(R.id.initial_steup_highweight_back)
	private RelativeLayout back_layout;
	@ViewInject(R.id.initial_steup_highweight_next)
	private RelativeLayout next_layout;
	@ViewInject(R.id.height_scrollview)
	private ObservableVerticalScrollView heightscrollview;
	@ViewInject(R.id.weight_scrollview)
	private ObservableHorizontalScrollView weightscrollview;
	@ViewInject(R.id.height_text_value)
	private TextView heightValue;
	@ViewInject(R.id.weight_text_value)
	private TextView weightValue;
	@ViewInject(R.id.button_back_menu)
	private Button backtomenu;
    @ViewInject(R.id.initial_steup_highweight_headimage)
    private ImageView imageGnder;
	private Context context;
	private String gender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initial_setup_heightweight);
		ViewUtils.inject(this);
		setTitleText(R.string.initial_height_weight);
		backtomenu.setVisibility(View.INVISIBLE);
		context=this;
		// Gender must be in the extras, because it is compared here and passed on unchanged in
		// next.
		gender = getIntent().getExtras().getString("gender");
        if(gender.equals("female")) {
            try {
                imageGnder.setBackground ( ImageUtils.ControlBitMap(this, R.drawable.initial_step_girl ) );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                imageGnder.setBackground ( ImageUtils.ControlBitMap(this, R.drawable.initial_step_man ) );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		weightscrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				weightscrollview.startScrollerTask();
				// Returning false leaves the touch for the scroll view to handle normally.
				return false;
			}
		});
		//监听滚动事件
		weightscrollview.setOnScrollStopListner(new ObservableHorizontalScrollView.OnScrollStopListner() {
			@Override
			public void onScrollChange(int x) {
				// Weight is 15 + dip/7 with integer division. For example, x = 280 px at density
				// 2.0 gives 140 dip, so 15 + 20 = 35. Offset 0 shows 15, which is what the formula
				// also gives.
				if (x==0) {
					weightValue.setText("15");
				}else{
					int index = px2dip(context,x);	
					weightValue.setText((15+index/7)+"");
				}
			}
		});

		heightscrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				heightscrollview.startScrollerTask();
				return false;
			}
		});
		//监听滚动事件
		heightscrollview.setOnVerticalScrollStopListner(new ObservableVerticalScrollView.OnVerticalScrollStopListner() {
			
			@Override
			public void onVerticalScrollChange(int y) {
				// Height counts down from 205. For example, y = 700 px at density 2.0 gives 350
				// dip, so 205 − 50 = 155.
				if (y==0) {
					heightValue.setText("205");
				}else{
					int index = px2dip(context,y);	
					heightValue.setText((205-index/7)+"");
				}
				
			}
		});
	}

	@OnClick(R.id.initial_steup_highweight_next)
	public void next(View view){
		Intent intent = new Intent(this, InitialHeadNickName.class);
		Bundle bundle = new Bundle();
		bundle.putString("gender", gender);
		// The displayed strings are passed as they are. InitialHeadNickName replaces an empty
		// weight or height with its default.
		bundle.putString("weight",weightValue.getText().toString());
		bundle.putString("height",heightValue.getText().toString());
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing this screen means a later finish on the next screen skips past it.
		finish();
	}
	@OnClick(R.id.initial_steup_highweight_back)
	public void back(View view){
         finish();
	}

	/**
	 * Converts px to dip, rounding half up. For example, 301 px at density 2.0 gives 150.5 + 0.5,
	 * which truncates to 151.
	 */
	public static int px2dip(Context context, float pxValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (pxValue / scale + 0.5f);  
	}  

}
