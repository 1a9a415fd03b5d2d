/*
 * A title bar that inflates a fixed layout into itself, hides every slot at construction, and
 * shows a slot only when a setter fills it. Four side slots (left A/B, right A/B) each pair a text
 * view with an image view, and both views share one stored listener; a two-button tab group can
 * take the place of the main title. Clicks on all ten clickable children go through this view's
 * own onClick, which picks the stored listener by the clicked view's id. Setters can therefore be
 * called in any order, and a listener can be replaced later without rebinding. Tab clicks also
 * restyle the tab background and button colors before forwarding.
 */
package com.norvenix.literary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvenix.literary.activity.R;

public class TitleView extends FrameLayout implements View.OnClickListener {

	private ImageView ivLeftA;
	private ImageView ivLeftB;
	private ImageView ivRightA;
	private ImageView ivRightB;

	/**
	 * Listeners stored by the setters and read in onClick at click time; while one is null, a
	 * click on its slot does nothing.
	 */
	private OnClickListener mOnLeftAClickListener;
	private OnClickListener mOnLeftBClickListener;
	private OnClickListener mOnRightAClickListener;
	private OnClickListener mOnRightBClickListener;
	private OnClickListener mOnTabAClickListener;
	private OnClickListener mOnTabBClickListener;

	private RelativeLayout rlMain;
	private TextView tvTitle;
	private TextView tvTitleB;
	private TextView tvLeftA;
	private TextView tvLeftB;
	private TextView tvRightA;
	private TextView tvRightB;
	private LinearLayout llTab;
	private LinearLayout llTabBox;

	private Button btTabA;
	private Button btTabB;

	private Context mContext;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors both end here. The layout is attached with attachToRoot true, so
	 * the views found below are children of this FrameLayout.
	 */
	public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_title, this, true);
		rlMain = (RelativeLayout) findViewById(R.id.rlMain);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitleB = (TextView) findViewById(R.id.tvTitleB);
		llTab = (LinearLayout) findViewById(R.id.llTab);
		llTabBox = (LinearLayout) findViewById(R.id.llTabBox);
		btTabA = (Button) findViewById(R.id.btTabA);
		btTabB = (Button) findViewById(R.id.btTabB);
		ivLeftA = (ImageView) findViewById(R.id.ivLeftA);
		ivLeftB = (ImageView) findViewById(R.id.ivLeftB);
		ivRightA = (ImageView) findViewById(R.id.ivRightA);
		ivRightB = (ImageView) findViewById(R.id.ivRightB);
		tvLeftA = (TextView) findViewById(R.id.tvLeftA);
		tvLeftB = (TextView) findViewById(R.id.tvLeftB);
		tvRightA = (TextView) findViewById(R.id.tvRightA);
		tvRightB = (TextView) findViewById(R.id.tvRightB);
		// INVISIBLE rather than GONE keeps each child's space in the layout, so the bar's
		// arrangement stays the same before any slot is filled.
		tvTitle.setVisibility(View.INVISIBLE);
		tvTitleB.setVisibility(View.INVISIBLE);
		llTab.setVisibility(View.INVISIBLE);
		llTabBox.setVisibility(View.INVISIBLE);
		ivLeftA.setVisibility(View.INVISIBLE);
		ivLeftB.setVisibility(View.INVISIBLE);
		ivRightA.setVisibility(View.INVISIBLE);
		ivRightB.setVisibility(View.INVISIBLE);
		tvLeftA.setVisibility(View.INVISIBLE);
		tvLeftB.setVisibility(View.INVISIBLE);
		tvRightA.setVisibility(View.INVISIBLE);
		tvRightB.setVisibility(View.INVISIBLE);
		// This view registers itself on every clickable child once, so later setters only need to
		// swap the stored listener fields.
		btTabA.setOnClickListener(this);
		btTabB.setOnClickListener(this);
		ivLeftA.setOnClickListener(this);
		ivLeftB.setOnClickListener(this);
		ivRightA.setOnClickListener(this);
		ivRightB.setOnClickListener(this);
		tvLeftA.setOnClickListener(this);
		tvLeftB.setOnClickListener(this);
		tvRightA.setOnClickListener(this);
		tvRightB.setOnClickListener(this);
	}

	public void setBackgroud(Drawable drawable) {
		rlMain.setBackgroundDrawable(drawable);
	}

	public void setTitle(String text) {
		tvTitle.setVisibility(VISIBLE);
		tvTitle.setText(text);
	}

	public void setTitleB(String text) {
		tvTitleB.setVisibility(VISIBLE);
		tvTitleB.setText(text);
	}

	/**
	 * Hides only the main title (tvTitleB is untouched) and shows the tab group. Neither tab looks
	 * selected until one is clicked or setTabSelected is called.
	 */
	public void setTab(String textA, String textB, OnClickListener listenerA, OnClickListener listenerB) {
		tvTitle.setVisibility(View.INVISIBLE);
		llTab.setVisibility(View.VISIBLE);
		btTabA.setText(textA);
		btTabB.setText(textB);
		mOnTabAClickListener = listenerA;
		mOnTabBClickListener = listenerB;
	}

	/**
	 * performClick runs through onClick, so selecting a tab also restyles both buttons and fires
	 * that tab's stored listener. Any index other than 0 or 1 does nothing.
	 */
	public void setTabSelected(int index) {
		switch (index) {
		case 0:
			btTabA.performClick();
			break;
		case 1:
			btTabB.performClick();
			break;
		}
	}

	/**
	 * The text view is shown even when the text is empty, and a sourceId of 0 hides the image. The
	 * listener replaces any earlier one for the slot. For example, setLeftA("Back", l) passes 0,
	 * so only the text appears.
	 */
	public void setLeftA(String text, int sourceId, OnClickListener listener) {
		tvLeftA.setVisibility(VISIBLE);
		tvLeftA.setText(text);
		if (sourceId == 0) {
			ivLeftA.setVisibility(INVISIBLE);
		} else {
			ivLeftA.setVisibility(VISIBLE);
			ivLeftA.setImageResource(sourceId);
		}
		mOnLeftAClickListener = listener;
	}
	
	/**
	 * Icon-only variant: the text is an empty string, so the text view is visible but blank beside
	 * the icon.
	 */
	public void setLeftA(int sourceId, OnClickListener listener) {
		setLeftA("", sourceId, listener);
	}

	public void setLeftA(String text, OnClickListener listener) {
		setLeftA(text, 0, listener);
	}

	/**
	 * Uses a fixed launcher drawable from another package's R class as the default icon.
	 */
	public void setLeftA(OnClickListener listener) {
		setLeftA(com.viewpagerindicator.R.drawable.ic_launcher, listener);
	}

	public void setLeftB(String text, int sourceId, OnClickListener listener) {
		tvLeftB.setVisibility(View.VISIBLE);
		tvLeftB.setText(text);
		if (sourceId == 0) {
			ivLeftB.setVisibility(View.INVISIBLE);
		} else {
			ivLeftB.setVisibility(View.VISIBLE);
			ivLeftB.setImageResource(sourceId);
			System.out.println("图片显示了");
		}
		mOnLeftBClickListener = listener;
	}
	
	public void setLeftB(int sourceId, OnClickListener listener) {
		setLeftB("", sourceId, listener);
	}

	public void setLeftB(String text, OnClickListener listener) {
		setLeftB(text, 0, listener);
	}

	public void setLeftB(OnClickListener listener) {
		setLeftB(com.viewpagerindicator.R.drawable.ic_launcher, listener);
	}

	public void setRightA(String text, int sourceId, OnClickListener listener) {
		tvRightA.setVisibility(View.VISIBLE);
		tvRightA.setText(text);
		if (sourceId == 0) {
			ivRightA.setVisibility(View.INVISIBLE);
		} else {
			ivRightA.setVisibility(View.VISIBLE);
			ivRightA.setImageResource(sourceId);
		}
		mOnRightAClickListener = listener;
	}
	
	public void setRightA(int sourceId, OnClickListener listener) {
		setRightA("", sourceId, listener);
	}

	public void setRightA(String text, OnClickListener listener) {
		setRightA(text, 0, listener);
	}

	public void setRightA(OnClickListener listener) {
		setRightA(com.viewpagerindicator.R.drawable.ic_launcher, listener);
	}

	/**
	 * Changes only the text and keeps the current right-A listener. The two-argument overload
	 * passes sourceId 0, so any icon shown before is hidden.
	 */
	public void setRightA(String text) {
		setRightA(text, mOnRightAClickListener);
	}
	
	
	/**
	 * The int goes straight to setTextColor, so it must be a color value, not a resource id.
	 */
	public void setRightATextColor(int colorId){
		tvRightA.setTextColor(colorId);
	}
	
	/**
	 * Disables both views of the slot; a disabled view does not pass touch clicks on to onClick.
	 */
	public void setRightAEnable(boolean enable){
		tvRightA.setEnabled(enable);
		ivRightA.setEnabled(enable);
	}
	
	/**
	 * TextView.setTextSize(float) reads the size in scaled pixels (sp).
	 */
	public void setRightATextSize(float size){
		tvRightA.setTextSize(size);
	}

	public void setRightB(String text, int sourceId, OnClickListener listener) {
		tvRightB.setVisibility(View.VISIBLE);
		tvRightB.setText(text);
		if (sourceId == 0) {
			ivRightB.setVisibility(View.INVISIBLE);
		} else {
			ivRightB.setVisibility(View.VISIBLE);
			ivRightB.setImageResource(sourceId);
		}
		mOnRightBClickListener = listener;
	}

	public void setRightB(int sourceId, OnClickListener listener) {
		setRightB("", sourceId, listener);
	}

	public void setRightB(String text, OnClickListener listener) {
		setRightB(text, 0, listener);
	}

	public void setRightB(OnClickListener listener) {
		setRightB(com.viewpagerindicator.R.drawable.ic_launcher, listener);
	}

	@Override
	public void onClick(View v) {
		// The text and image of a slot share a case, so either view fires the same listener, and
		// the clicked view itself is passed on.
		switch (v.getId()) {
		case R.id.ivLeftA:
		case R.id.tvLeftA:
			if (mOnLeftAClickListener != null) {
				mOnLeftAClickListener.onClick(v);
			}
			break;
		case R.id.ivLeftB:
		case R.id.tvLeftB:
			if (mOnLeftBClickListener != null) {
				mOnLeftBClickListener.onClick(v);
			}
			break;
		case R.id.btTabA:
			// Tab A selection: the background becomes the left-selected drawable, A gets the
			// primary color and B white. The tab B case below is the mirror image.
			llTab.setBackgroundResource(R.drawable.bg_title_tab_left_select);
			btTabA.setTextColor(getResources().getColor(R.color.primary));
			btTabB.setTextColor(getResources().getColor(com.android.base.R.color.white));
			if (mOnTabAClickListener != null) {
				mOnTabAClickListener.onClick(v);
			}
			break;
		case R.id.btTabB:
			llTab.setBackgroundResource(R.drawable.bg_title_tab_right_select);
			btTabA.setTextColor(getResources().getColor(com.android.base.R.color.white));
			btTabB.setTextColor(getResources().getColor(R.color.primary));
			if (mOnTabBClickListener != null) {
				mOnTabBClickListener.onClick(v);
			}
			break;
		case R.id.ivRightA:
		case R.id.tvRightA:
			if (mOnRightAClickListener != null) {
				mOnRightAClickListener.onClick(v);
			}
			break;
		case R.id.ivRightB:
		case R.id.tvRightB:
			if (mOnRightBClickListener != null) {
				mOnRightBClickListener.onClick(v);
			}
			break;
		}
	}

}
