/*
 * Builds a picture-picking screen with a top bar holding a gallery button and three stacked rows
 * ("love", "feel" and "pray" sets), each pairing one large picture with a caption and a two-by-two
 * grid of small pictures. Tapping a built-in picture opens DIYdetailActivity with that picture's
 * drawable resource id. Picking an image from the device gallery instead resolves its file path
 * through MediaStore and opens the same activity with the path. The whole layout is built once,
 * from onCreate, and every picture is decoded at reduced size through getBitmap, with shared
 * InitBean memory recycled before each decode and again on pause.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.dortelor.coolmms.view.WebImageView;
import com.umeng.analytics.MobclickAgent;

public class DIYlistActivity extends Activity {

	String[] m_imgNameArray = null;
	private int m_btnTextSize = 0;
	private TextView m_tvTitle;
	private KeyWordItem m_item = null;
	private Context m_Context = this;
	private Selector m_Selector;
	private Button ib_Send = null;
	/**
	 * Progress popup whose text ViewDetailHandler updates and which it dismisses on error and
	 * completion messages.
	 */
	private PopProgressWindow m_popProgress;
	/**
	 * The three sizes are read from InitBean.displayWidth when the activity object is constructed,
	 * so that value must already be set; if it is 0 every picture gets zero size. Example with
	 * displayWidth 720: big width 414, small width 270, height (int)(720 * 0.575 * 0.75) =
	 * (int)310.5 = 310, which keeps the large picture at 4:3. Big plus small is 95% of the width,
	 * leaving room for the row padding.
	 */
	private int m_diyBigWidth = (int) (InitBean.displayWidth * 0.575);
	private int m_diySmallWidth = (int) (InitBean.displayWidth * 0.375);
	private int m_diyHeight = (int) (InitBean.displayWidth * 0.575 * 3.0 / 4.0);
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onEvent(DIYlistActivity.this, "menu_diy");

		setContentView(R.layout.linear_detail);

		m_popProgress = new PopProgressWindow(this);

		m_Selector = new Selector(this);

		setTheme();
	}

	@Override
	public void onResume() {
		// Only logs; the layout is not rebuilt here, so pictures decoded in onCreate stay as they
		// are after a pause.
		super.onResume();

		System.out.println("resume");

	}

	@SuppressWarnings("deprecation")
	private void setTheme() {
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText("DIY \\(^-^ )/");
		m_btnTextSize = 16;

		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.top_panel);
		// Side padding of 2% of the screen width on each side, e.g. (int)(720 * 0.02) = 14 px.
		r1.setPadding((int) (InitBean.displayWidth * 0.02), 0,
				(int) (InitBean.displayWidth * 0.02), 0);
		// Minimum button height is 8% of the screen height, e.g. (int)(1280 * 0.08) = 102 px.
		int buttonheight = (int) (InitBean.displayHeight * 0.08);

		// local gallery button
		ib_Send = new Button(this);
		ib_Send.setPadding(0, 0, 0, 0);
		ib_Send.setText("本地图库");
		ib_Send.setMinHeight(buttonheight);

		ib_Send.setTextSize(m_btnTextSize);
		ib_Send.setTextColor(0xFF4A4D4A);

		// Selector builds a state background from a normal drawable and pressed drawables, so the
		// button shows the pressed image while touched.
		ib_Send.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_top_right, R.drawable.button_top_right_pressed,
				R.drawable.button_top_right_pressed));

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Put it at the right edge, vertically centered.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		r1.addView(ib_Send, rlp);

		ib_Send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(m_Context, "diy_gallery");
				// ACTION_PICK on the external images collection lets the user choose a gallery
				// image; the choice comes back to onActivityResult under request code
				// RESULT_LOAD_IMAGE.
				Intent i = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, RESULT_LOAD_IMAGE);

			}
		});

		// the main part
		RelativeLayout ir = (RelativeLayout) findViewById(R.id.imgplace);

		// the first row
		RelativeLayout irphoto = new RelativeLayout(this);
		// Each row gets a generated id so the next row's BELOW rule can refer to it; without an
		// id, RelativeLayout could not place row two under row one.
		irphoto.setId(Utils.getSeq());
		// The same padding is reused for all three rows: 1.5% of the width, e.g. (int)(720 *
		// 0.015) = 10 px on top, left and right, none at the bottom.
		int padding = (int) (InitBean.displayWidth * 0.015);
		irphoto.setPadding(padding, padding, padding, 0);
		RelativeLayout.LayoutParams irw = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		ir.addView(irphoto, irw);

		// the big photo
		imageView = new ImageView(this);
		imageView.setPadding(10, 10, 10, 10);

		// getBitmap may set the loading picture as background on memory failure, but the next line
		// replaces the background with whatever bitmap it returned.
		Bitmap tempBitmap = getBitmap(imageView, R.drawable.diy_love1);

		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		// The set name becomes the analytics event "diy_love" when this picture is tapped.
		WebButtonViewOnClickListener webButtonOnClick = new WebButtonViewOnClickListener(
				m_Context, R.drawable.diy_love1, "love");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams(m_diyBigWidth, m_diyHeight);

		irphoto.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		// Right-hand column of the first row: caption in its top 30% and the picture grid in its
		// bottom 70%, e.g. (int)(310 * 0.3) = 93 px and (int)(310 * 0.7) = 217 px.
		RelativeLayout irphotoright = new RelativeLayout(this);
		irphotoright.setId(Utils.getSeq());
		irw = new RelativeLayout.LayoutParams(m_diySmallWidth, m_diyHeight);
		irw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		irphoto.addView(irphotoright, irw);

		TextView lovetitle = new TextView(this);
		lovetitle.setId(Utils.getSeq());
		lovetitle.setText("爱情篇");
		lovetitle.setTextSize(25);
		lovetitle.setTextColor(0xFF4A4D4A);
		lovetitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		irw = new RelativeLayout.LayoutParams(m_diySmallWidth,
				(int) (m_diyHeight * 0.3));
		irphotoright.addView(lovetitle, irw);

		// four small children
		RelativeLayout irFourPhoto = new RelativeLayout(this);
		irFourPhoto.setId(Utils.getSeq());

		irw = new RelativeLayout.LayoutParams(m_diySmallWidth,
				(int) (m_diyHeight * 0.7));
		irw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		irphotoright.addView(irFourPhoto, irw);

		// four small children
		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_love2);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_love2, "love");
		imageView.setOnClickListener(webButtonOnClick);
		// Each small picture is 49% of the column width at 4:3. With a small width of 270:
		// (int)(270 * 0.49) = 132 wide and 132 * 3 / 4 = 99 high. Two across take 264 of 270 px
		// and two down take 198 of 217 px, so the four never overlap. This one has no alignment
		// rule, so it sits top-left.
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irFourPhoto.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_love3);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_love3, "love");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		// Top-right cell of the grid.
		irw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		irFourPhoto.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_love4);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_love4, "love");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		// Bottom-left cell; the three following rule sets place the fourth picture bottom-right.
		irw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		irw.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		irFourPhoto.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_love5);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_love5, "love");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		irw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		irFourPhoto.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		// begin the second one
		RelativeLayout irphoto2 = new RelativeLayout(this);
		// Second row, mirrored: the big picture is aligned to the right and the caption/grid
		// column to the left.
		irphoto2.setId(Utils.getSeq());
		irphoto2.setPadding(padding, padding, padding, 0);

		irw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Without this rule the second row would be drawn over the first at the top of imgplace.
		irw.addRule(RelativeLayout.BELOW, irphoto.getId());

		ir.addView(irphoto2, irw);

		// the big photo
		imageView = new ImageView(this);
		imageView.setPadding(10, 10, 10, 10);

		tempBitmap = getBitmap(imageView, R.drawable.diy_feel1);

		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_feel1, "feel");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams(m_diyBigWidth, m_diyHeight);
		irw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		irphoto2.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		irphotoright = new RelativeLayout(this);
		irphotoright.setId(Utils.getSeq());
		irw = new RelativeLayout.LayoutParams(m_diySmallWidth, m_diyHeight);
		irw.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		irphoto2.addView(irphotoright, irw);

		// the photo's name
		TextView feeltitle2 = new TextView(this);
		feeltitle2.setId(Utils.getSeq());
		feeltitle2.setText("心情篇");
		feeltitle2.setTextSize(25);
		feeltitle2.setTextColor(0xFF4A4D4A);
		feeltitle2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		irw = new RelativeLayout.LayoutParams(m_diySmallWidth,
				(int) (m_diyHeight * 0.3));
		irphotoright.addView(feeltitle2, irw);

		// four small children
		irFourPhoto = new RelativeLayout(this);
		irFourPhoto.setId(Utils.getSeq());

		irw = new RelativeLayout.LayoutParams(m_diySmallWidth,
				(int) (m_diyHeight * 0.7));
		irw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		irphotoright.addView(irFourPhoto, irw);

		// four small children
		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_feel2);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_feel2, "feel");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irFourPhoto.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_feel3);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_feel3, "feel");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		irFourPhoto.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_feel4);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_feel4, "feel");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		irw.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		irFourPhoto.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_feel5);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_feel5, "feel");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		irw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		irFourPhoto.addView(imageView, irw);

		System.out.println("pic is=" + imageView + tempBitmap);

		// the third line
		RelativeLayout irphoto3 = new RelativeLayout(this);
		irphoto3.setId(Utils.getSeq());
		irphoto3.setPadding(padding, padding, padding, 0);

		irw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Depends on irphoto2 having received its id above.
		irw.addRule(RelativeLayout.BELOW, irphoto2.getId());

		ir.addView(irphoto3, irw);

		// the big photo
		imageView = new ImageView(this);
		imageView.setPadding(10, 10, 10, 10);

		tempBitmap = getBitmap(imageView, R.drawable.diy_pray1);

		System.out.println("pic is=" + imageView + tempBitmap);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_pray1, "pray");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams(m_diyBigWidth, m_diyHeight);

		irphoto3.addView(imageView, irw);

		irphotoright = new RelativeLayout(this);
		irphotoright.setId(Utils.getSeq());
		irw = new RelativeLayout.LayoutParams(m_diySmallWidth, m_diyHeight);
		irw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		irphoto3.addView(irphotoright, irw);

		// the photo's name
		TextView praytitle3 = new TextView(this);
		praytitle3.setId(Utils.getSeq());
		praytitle3.setText("祝福篇");
		praytitle3.setTextSize(25);
		praytitle3.setTextColor(0xFF4A4D4A);
		praytitle3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		irw = new RelativeLayout.LayoutParams(m_diySmallWidth,
				(int) (m_diyHeight * 0.3));
		irphotoright.addView(praytitle3, irw);

		// four small children
		RelativeLayout irFourPhoto3 = new RelativeLayout(this);
		irFourPhoto3.setId(Utils.getSeq());

		irw = new RelativeLayout.LayoutParams(m_diySmallWidth,
				(int) (m_diyHeight * 0.7));
		irw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		irphotoright.addView(irFourPhoto3, irw);

		// four small children
		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_pray2);

		System.out.println("pic is=" + imageView + tempBitmap);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_pray2, "pray");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irFourPhoto3.addView(imageView, irw);

		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_pray3);

		System.out.println("pic is=" + imageView + tempBitmap);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_pray3, "pray");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		irFourPhoto3.addView(imageView, irw);

		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_pray4);

		System.out.println("pic is=" + imageView + tempBitmap);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_pray4, "pray");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		irw.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		irFourPhoto3.addView(imageView, irw);

		imageView = new ImageView(this);

		tempBitmap = getBitmap(imageView, R.drawable.diy_pray5);

		System.out.println("pic is=" + imageView + tempBitmap);
		imageView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

		webButtonOnClick = new WebButtonViewOnClickListener(m_Context,
				R.drawable.diy_pray5, "pray");
		imageView.setOnClickListener(webButtonOnClick);
		irw = new RelativeLayout.LayoutParams((int) (m_diySmallWidth * 0.49),
				(int) (m_diySmallWidth * 0.49) * 3 / 4);
		irw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		irw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		irFourPhoto3.addView(imageView, irw);

		// The field was reused for every picture while building; clearing it means the activity
		// itself no longer points at the last view, which stays owned by its parent layout.
		imageView = null;

	}

	/**
	 * Decodes a drawable resource for a picture. The iv argument is used only on memory failure,
	 * to show the loading drawable as that view's background; it may be null.
	 */
	Bitmap getBitmap(ImageView iv, int resid) {
		Bitmap tempBitmap = null;

		InitBean initbean = InitBean.getInstance();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of 2 halves each dimension of the decoded image (e.g. 800x600 becomes
		// 400x300), cutting its pixel memory to about a quarter.
		options.inSampleSize = 2;

		try {
			// Memory is recycled before every decode, and again after an OutOfMemoryError. On that
			// error the method returns the loading picture, which the caller sets as the view's
			// background.
			WebImageView.recycleMemory(initbean, 0);
			tempBitmap = BitmapFactory.decodeResource(getResources(), resid,
					options);
		} catch (OutOfMemoryError e) {

			Log.d("memory", "outindiy1");
			e.printStackTrace();

			WebImageView.recycleMemory(initbean, 0);
			if (iv != null) {
				iv.setBackgroundResource(R.drawable.sms_loading);
			}
			// The returned loading bitmap is decoded without the sample-size options.
			tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sms_loading);
		}

		return tempBitmap;
	}

	/**
	 * Request code shared by the startActivityForResult call in setTheme and the check in
	 * onActivityResult; both must use this same value.
	 */
	private static int RESULT_LOAD_IMAGE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();

			System.out.println(selectedImage.getPath());

			// The picked item is a content URI, so its DATA column is queried to obtain a file
			// path that can be handed on as a string.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// A provider with no row or no DATA column gives no path, and nothing opens.
			if (cursor == null) {
				return;
			}
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// getColumnIndex returns -1 when the column is absent, and moveToFirst is false for an
			// empty cursor; either case gives a null path.
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			// The cursor is closed before the null check so it is released on both the return path
			// and the success path.
			cursor.close();
			if (picturePath == null) {
				return;
			}

			Intent intent = new Intent();
			intent.setClass(m_Context, DIYdetailActivity.class);

			Bundle mBundle = new Bundle();

			// The picked file path goes under the same "diyfile" key that built-in pictures set to
			// the literal "drawable".
			mBundle.putString("diyfile", picturePath);

			intent.putExtras(mBundle);
			m_Context.startActivity(intent);

		}
	}

	/**
	 * Click handler for one built-in picture. It stores the resource id and an analytics event
	 * name formed as "diy_" plus the set name, e.g. "love" gives "diy_love".
	 */
	class WebButtonViewOnClickListener implements View.OnClickListener {

		private Context m_Context;
		private int m_resid;
		private String m_cate;

		public WebButtonViewOnClickListener(Context context, int resid,
				String cate) {
			this.m_resid = resid;
			this.m_Context = context;

			this.m_cate = "diy_" + cate;
		}

		@Override
		public void onClick(View v) {

			MobclickAgent.onEvent(m_Context, m_cate);

			// start a new activity here to click on the pic
			Intent intent = new Intent();
			intent.setClass(m_Context, DIYdetailActivity.class);

			Bundle mBundle = new Bundle();

			// The resource id travels under "drawable", while "diyfile" is set to the literal
			// "drawable" instead of a path, which distinguishes these launches from gallery picks.
			mBundle.putInt("drawable", m_resid);
			mBundle.putString("diyfile", "drawable");

			intent.putExtras(mBundle);
			m_Context.startActivity(intent);

		}

	}

	/**
	 * Turns status codes from InitBean into user feedback. Error codes set a message, dismiss the
	 * popup and show a toast; intermediate progress codes (BEGIN_OK, PARSE_JSON_OK, INIT_NET_OK)
	 * only update the popup text. As a Handler built with the default constructor, it runs on the
	 * looper of the thread that creates it.
	 */
	class ViewDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InitBean.INIT_NET_ERROR:
				m_popProgress.setMsg("网络请求失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.PARSE_JSON_ERROR:
				m_popProgress.setMsg("数据包解析失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.BEGIN_OK:
				m_popProgress.setMsg("正在开始发送数据");
				break;
			// Favourite added: the gallery button's text is switched to the delete-favourite
			// label, and DEL_FAV_OK switches it back.
			case InitBean.ADD_FAV_OK:
				m_popProgress.setMsg("已经添加到收藏夹!");
				m_popProgress.dissPopWindow();
				System.out.println("add?=" + m_item.IsFav());
				ib_Send.setText("删除收藏");

				Utils.showMsg(m_Context, "已经添加到收藏夹");

				break;
			case InitBean.DEL_FAV_OK:
				m_popProgress.setMsg("已从收藏夹删除!");
				m_popProgress.dissPopWindow();
				ib_Send.setText("收藏");
				System.out.println("delfav?=" + m_item.IsFav());
				Utils.showMsg(m_Context, "已从收藏夹删除");

				break;
			case InitBean.QUERY_OK:
				m_popProgress.setMsg("查询数据完成!");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.PARSE_JSON_OK:
				m_popProgress.setMsg("数据包解析完成!");
				break;
			// Code 1000 only shows a toast and leaves the popup as it is.
			case 1000:
				Utils.showMsg(m_Context, "图片文件还未加载完呢,先分享文字内容呗~");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;

			// Any code not listed above is treated as a failure: the popup is dismissed and the
			// network-failure toast is shown.
			default:
				m_popProgress.setMsg("未知问题!");
				m_popProgress.dissPopWindow();

				Utils.showMsg(m_Context, "网络请求失败");
				break;
			}

		}
	}

	@Override
	public void onBackPressed() {
		ButtonAction.backPress(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		InitBean initbean = InitBean.getInstance();

		WebImageView.recycleMemory(initbean, 0);

		System.out.println("pause");

	}

}
