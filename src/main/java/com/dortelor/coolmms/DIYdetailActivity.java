/*
 * Shows one picture, either a bundled drawable resource or an image file, above a text box so the
 * user can rotate, flip or crop it, write a caption and share both together. onCreate reads the
 * intent extras, then setTheme builds the whole screen in code: a top bar with back and share
 * buttons, a scrolling card holding the image and caption, and a bottom toolbar of edit buttons.
 * Every edit handler and the crop result replace the shared tempBitmap and redisplay it, so each
 * edit starts from the previous result. Sharing snapshots the card to a JPEG and offers it with
 * the caption through a send chooser, and ViewDetailHandler turns posted status codes into
 * progress and toast messages.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.dortelor.coolmms.view.WebImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DIYdetailActivity extends Activity implements ViewSwitcher.ViewFactory{
	private GalleryCustom g = null;
	private Selector m_Selector;
	private LinearLayout m_mainLinearLayout;
	String[] m_imgNameArray = null;
	/**
	 * Set to 16 in setTheme before the title and share button read it.
	 */
	private int m_btnTextSize = 0;
	private String m_imgFileNames;
	private KeyWordItem m_item = null;
	/**
	 * Created on the UI thread during construction, so messages posted to it run on that thread.
	 */
	private Handler m_Handler = new ViewDetailHandler();
	/**
	 * Anonymous listeners and the handler use this to reach the activity for dialogs, toasts and
	 * system services.
	 */
	private Context m_Context = this;
	private Button ib_Send = null;
	private TextView m_tvTitle;
	private ScrollView scrollView;
	/**
	 * The card holding the image and the caption; its drawing cache is what gets saved and shared,
	 * so anything placed inside it appears in the shared picture.
	 */
	private RelativeLayout ir = null;
	private RelativeLayout irphoto;
	private RelativeLayout irbelow = null;
	private WebImageView imageView;
	/**
	 * irwidth and irheight are the pixel size given to the image view's layout params; they are
	 * computed once in setTheme and do not follow later rotations or crops.
	 */
	private int irwidth = 0;
	private int irheight = 0;
	/**
	 * Width of each toolbar button, chosen so the visible buttons fill the screen width.
	 */
	private int iswidth = 0;

	/**
	 * Same value as the first case in onActivityResult, which starts a crop of the current file.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private String m_Content;
	SelfEditText Content ;
    /**
     * Resource id of the picture, read from the extras only in drawable mode.
     */
    private int m_drawable;

    /**
     * The picture currently shown; each rotate, flip or crop replaces it, so the next edit works
     * on the edited result.
     */
    Bitmap tempBitmap = null;
	private PopProgressWindow m_popProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relative_main);
		m_popProgress = new PopProgressWindow(this);
		m_Selector = new Selector(this);
		// Keeps the keyboard closed on entry so the picture is visible before the user taps the
		// caption.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle bundle = getIntent().getExtras();

		// The intent must carry a "diyfile" extra: either the literal "drawable", meaning a
		// resource id follows under "drawable", or a file path to load.
		m_imgFileNames = bundle.getString("diyfile");
		if(m_imgFileNames.equals("drawable")){
			m_drawable = bundle.getInt("drawable");
		}
		System.out.println("m_imgFileNames!!!!"+m_imgFileNames);
		// Used as the caption box hint and for the character count in the tips label.
		m_Content = "点击这里开始DIY吧~ (^o^)";
				setTheme();
	}

	private void setTheme() {
		RelativeLayout m_mainLinearLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText("隐藏编辑栏");
		m_btnTextSize = 16;
		m_tvTitle.setTextSize(m_btnTextSize);
		m_tvTitle.setTextColor(-11907766);
		// Drawable mode omits the crop button, so 4 buttons at 25% or 5 at 20% each fill 100% of
		// the width; on a 480 px screen that is 120 px or 96 px per button.
		if(m_imgFileNames.equals("drawable")){
			iswidth = (int) (InitBean.displayWidth * 0.25);
		}else{
			iswidth = (int) (InitBean.displayWidth * 0.20);
		}
		m_tvTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
          // irbelow is only created further down this method, but the listener runs on a click
          // after setTheme has finished, so it is set by then.
          if (irbelow.getVisibility() == View.GONE) {
              	irbelow.setVisibility(View.VISIBLE);
              	m_tvTitle.setText("隐藏编辑栏");
          } else {
					irbelow.setVisibility(View.GONE);
					m_tvTitle.setText("显示编辑栏");
         }
			}
		});

    	// Minimum height of the top bar buttons, 8% of screen height; on an 800 px tall screen
    	// that is 64 px.
    	int buttonheight = (int) (InitBean.displayHeight*0.08);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		rl.setPadding((int)(InitBean.displayWidth * 0.02),0,(int)(InitBean.displayWidth * 0.02),0 );
		//返回
		Button ib_Back = new Button(this);
		// An id from Utils.getSeq lets other views in a RelativeLayout refer to this one by
		// position rules.
		ib_Back.setId(Utils.getSeq());
		ib_Back.setTextSize(16);
  	  	ib_Back.setTextColor(-11907766);
		ib_Back.setText("返回");
		ib_Back.setMinHeight(buttonheight);
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_back, R.drawable.button_back_pressed,
				R.drawable.button_back_focused));
		ib_Back.setPadding(10, 0, 0, 0);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);

		//分享
		ib_Send = new Button(this);
		ib_Send.setPadding(0,0,0,0);
		ib_Send.setText("分享");
		ib_Send.setMinHeight(buttonheight);
		ib_Send.setTextSize(m_btnTextSize);
  	  	ib_Send.setTextColor(-11907766);
		ib_Send.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_top_right, R.drawable.button_top_right_pressed,
				R.drawable.button_top_right_pressed));

		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Send, rlp1);
		ib_Send.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Closes the keyboard so the confirmation dialog and the snapshot are not hidden
				// behind it.
				hideSoftKeyboard();
				 MobclickAgent.onEvent(m_Context,"mmsdiy_share");

				final AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
				builder.setTitle("DIY");
				builder.setMessage("涂鸦完毕并开始分享吗?");
				builder.setPositiveButton("是,现在开始分享",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case DialogInterface.BUTTON_POSITIVE:

			    		      dialog.dismiss();

			    			  // Hidden so the blinking cursor does not appear in the snapshot; it
			    			  // is shown again once the image has been written.
			    			  Content.setCursorVisible(false);

							String m_LocalPat = InitBean.getDataDir() + File.separator;
			    			// The name is fixed, so the previous diy0.jpg in the data directory is
			    			// deleted first, and a failed save shares the text alone.
			    			String m_outputFilename="diy"+"0";
			    			new File(m_LocalPat+m_outputFilename+".jpg").delete();
							Bitmap orgBitmap=null;
							// With caching on, getDrawingCache returns a bitmap of the whole card,
							// picture and caption together, which is what gets saved.
							ir.setDrawingCacheEnabled(true);
							try {
								 orgBitmap = ir.getDrawingCache();

								saveMyBitmap(orgBitmap,m_LocalPat,m_outputFilename);
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("write error:"+orgBitmap+"----"+m_LocalPat+"----"+m_outputFilename);
							}
          			    System.out.println("write done:"+orgBitmap+"----"+m_LocalPat+m_outputFilename);
          			    // The snapshot is released by destroying the cache and recycling the
          			    // reference, and caching is turned off so later frames draw normally.
          			    ir.destroyDrawingCache();
          			    if(orgBitmap!=null)
          			    orgBitmap.recycle();
          			    ir.setDrawingCacheEnabled(false);
						Content.setCursorVisible(true);

			    		// The file's presence decides the share type: an image attachment if the
			    		// save worked, plain text otherwise, with message 1000 posted to explain
			    		// the text-only share to the user.
			    		File f = new File(m_LocalPat+m_outputFilename+".jpg");
			    		Intent localIntent = new Intent("android.intent.action.SEND");
			    		// These extras and "sms_body" are keys read by the messaging app's compose
			    		// screen, which uses them to prefill the message.
			    		localIntent.putExtra("compose_mode", false);
			    		localIntent.putExtra("exit_on_sent", true);
			    		if(f.exists()){
			    			localIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(f));
			    			localIntent.setType("image/jpg");
			    		}
			    		else{
			    			localIntent.setType("text/plain");
			    			Message m = m_Handler.obtainMessage(1000);
			    			m_Handler.sendMessage(m);
			    		}
			    		localIntent.putExtra("sms_body", (Content.getText()+"@时尚酷信"));//信息内容
			    		localIntent.putExtra("android.intent.extra.SUBJECT", "分享自酷信客户端");
			    		localIntent.putExtra("android.intent.extra.TEXT", (Content.getText() + "@时尚酷信"));//彩信内容
			    		//发送条彩信
			    		localIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
			    		ClipboardManager cm ;
						cm = (ClipboardManager)m_Context
						        .getSystemService(Context.CLIPBOARD_SERVICE);
						// The caption also goes to the clipboard so it can be pasted into apps
						// that ignore the text extras.
						cm.setText(Content.getText() + "@时尚酷信");
			    		m_Context.startActivity(Intent.createChooser(localIntent,"将您的DIY作品分享到..."));

						break;
						default: break;
						}

					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});


		RelativeLayout mr = new RelativeLayout(this);
		RelativeLayout.LayoutParams irw = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The top panel comes from the XML layout with its own id, so the content area can be
		// placed directly below it.
		irw.addRule(RelativeLayout.BELOW, rl.getId());
		m_mainLinearLayout.addView(mr, irw);

		scrollView = new ScrollView(this);
  	  	FrameLayout.LayoutParams sv =  new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
  	  	mr.addView(scrollView, sv);

  	  	 // The card sits inside the scroll view so a tall picture plus a long caption can still be
  	  	 // scrolled into view.
  	  	 ir = new RelativeLayout(this);
  	  	ir.setId(Utils.getSeq());
  	  	 RelativeLayout.LayoutParams irw1 = new RelativeLayout.LayoutParams(
  					RelativeLayout.LayoutParams.FILL_PARENT,
  					RelativeLayout.LayoutParams.WRAP_CONTENT);
  	scrollView.addView(ir, irw1);


	    imageView = new WebImageView(this);

	    imageView.setId(Utils.getSeq());

	    irwidth= (int) (InitBean.displayWidth*0.90);
    	// Drawable mode uses a fixed 4:3 box at 90% of screen width; a 480 px wide screen gives
    	// 432 by 324.
    	irheight = irwidth*3/4 ;

		if(m_imgFileNames.equals("drawable")){
			 InitBean initbean = InitBean.getInstance();
	    	 BitmapFactory.Options options=new BitmapFactory.Options();
	    	  // A sample size of 1 decodes the resource at full resolution.
	    	  options.inSampleSize = 1;
	    		try{
	    			// Frees earlier cached bitmaps before decoding, and the new bitmap and view
	    			// are registered with InitBean so a later recycleMemory call can free them
	    			// too.
	    			WebImageView.recycleMemory(initbean, 0);

	    		 tempBitmap = BitmapFactory.decodeResource(getResources()
			    , m_drawable, options);
	    		 initbean.AddbitmapList(tempBitmap);
	    		 initbean.AddviewListImagesViewList(imageView);
	    		System.out.println("tempBitmap********" + tempBitmap);

			  }catch(OutOfMemoryError e){
			  Log.d("memory","outindiydedatil1");
			    e.printStackTrace();
			    // After an OutOfMemoryError, memory is freed once more and the decode retried; if
			    // that also fails the small loading placeholder is shown instead.
			    WebImageView.recycleMemory(initbean, 0);
					try{
	    			 tempBitmap = BitmapFactory.decodeResource(getResources()
					    , m_drawable, options);
					 initbean.AddbitmapList(tempBitmap);
					 initbean.AddviewListImagesViewList(imageView);
	    		}catch(OutOfMemoryError f){
					Log.d("memory","outindiydetail2");
					f.printStackTrace();
					if (imageView != null) {
					imageView.setImageResource(R.drawable.sms_loading);
					 }
					tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sms_loading);
					}
			     }

			 imageView.setImageBitmap(tempBitmap);

		}else{
			InitBean initbean = InitBean.getInstance();
			 tempBitmap = null;
			try{
				WebImageView.recycleMemory(initbean, 0);
			    // For a file, a thumbnail is loaded instead of the full image, with the loading
			    // placeholder as the fallback when memory runs out.
			    tempBitmap = WebImageView.getThumbnail(m_imgFileNames);
			    initbean.AddbitmapList(tempBitmap);
			}catch(OutOfMemoryError e){
			Log.d("memory","outindiydetail1");
		    e.printStackTrace();
		    WebImageView.recycleMemory(initbean, 0);
			  tempBitmap = BitmapFactory.decodeResource(getResources()
					, R.drawable.sms_loading);
					initbean.AddbitmapList(tempBitmap);
			   }
			 int w = tempBitmap.getWidth();
		     int h = tempBitmap.getHeight();
		     System.out.println("?whsize?="+w+"kkk"+h);
		      // Landscape pictures keep their aspect ratio capped at screen width: 800x600 on a
		      // 480 px screen gives 480x360, while 400x300 stays 400x300. Portrait pictures get
		      // full screen width and a height capped at 40% of screen height: 300x500 on an 800
		      // px tall screen gives height 320.
		      if(w>h){
		    	  if(w>InitBean.displayWidth){

		    		   irwidth=InitBean.displayWidth;
			    	 irheight = irwidth*h/w ;

			        }else{
			        	 irwidth=w;
				    	 irheight = irwidth*h/w ;


			        }

		      }else{
		    	  if(h>InitBean.displayHeight*0.40){
			       		irheight=(int) (InitBean.displayHeight*0.40);
			        	irwidth=InitBean.displayWidth;
		    	  }else{
			       		irheight=h;
			        	irwidth=InitBean.displayWidth;
		    	  }

		      }
		      if(tempBitmap!=null)
		    	  imageView.setImageBitmap(tempBitmap);
				    initbean.AddviewList(imageView);
		}






	    ir.setBackgroundResource(R.drawable.content);

	    irphoto = new RelativeLayout(this);
	    irphoto.setId(Utils.getSeq());
	    // Bottom padding of 3% of screen width separates the picture from the caption below it.
	    int ig = (int) (InitBean.displayWidth*0.03);
	    irphoto.setPadding(0, 0, 0, ig );
		RelativeLayout.LayoutParams irw2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
        irw2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ir.addView(irphoto,irw2);
	    System.out.println("?size?="+irwidth+"kkk"+irheight);

	    // The image view gets the fixed box computed above, so rotated or cropped bitmaps are
	    // drawn inside the same box.
	    RelativeLayout.LayoutParams irw3 = new RelativeLayout.LayoutParams(
	            irwidth, irheight);
			  irw3.addRule(RelativeLayout.CENTER_HORIZONTAL);

	    irphoto.addView(imageView,irw3);

	    RelativeLayout ircontent = new RelativeLayout(this);
	    ircontent.setId(Utils.getSeq());
	    ircontent.setBackgroundResource(R.drawable.rcontent);
	    System.out.println("?m_Content?="+m_Content);
	    // The caption box draws a dashed border while focused so the user can see where text goes.
	    Content = new SelfEditText(this);

    	// With no background, only the dashed focus border and the card behind show around the
    	// text.
    	Content.setBackgroundDrawable(null);
    	Content.setDrawingCacheEnabled(true);

	    Content.setId(Utils.getSeq());
	    Content.setTextColor(-11907766);
	    Content.setLineSpacing(1, 1.2f);
	    Content.setHint(m_Content);
	    Content.setTextSize(20f);
	    // Tapping the caption hides the toolbar to leave room for typing; the title link brings it
	    // back.
	    Content.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		        if (irbelow.getVisibility() == View.VISIBLE) {
		        	irbelow.setVisibility(View.GONE);
		        	m_tvTitle.setText("显示编辑栏");
		        }
			}
		});
	    RelativeLayout.LayoutParams irw4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
        ircontent.addView(Content,irw4);

 	    TextView m_tips = new TextView(this);
 	    m_tips.setId(Utils.getSeq());
	    m_tips.setText("[共"+m_Content.length()+"字]");
	    m_tips.setTextColor(Color.GRAY);
	    m_tips.setLineSpacing(1, 1.2f);
	    m_tips.setTextSize(16f);
        RelativeLayout.LayoutParams irw5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
        irw5.addRule(RelativeLayout.BELOW, Content.getId());
        irw5.addRule(RelativeLayout.CENTER_HORIZONTAL);

	    // The caption area is 95% of screen width, centred under the picture.
	    RelativeLayout.LayoutParams irw6 = new RelativeLayout.LayoutParams(
			    (int) (InitBean.displayWidth*0.95),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
        irw6.addRule(RelativeLayout.BELOW, irphoto.getId());
		irw6.addRule(RelativeLayout.CENTER_HORIZONTAL);

       ir.addView(ircontent,irw6);

        irbelow = new RelativeLayout(this);
        irbelow.setId(Utils.getSeq());
        irbelow.setBackgroundResource(R.drawable.toolbar_bottom_bg);
        irbelow.setVisibility(View.VISIBLE);
	    RelativeLayout.LayoutParams irw7 = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

	    // The toolbar is pinned to the bottom of the main layout, outside the scroll view, so it
	    // stays put while the card scrolls.
	    irw7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    m_mainLinearLayout.addView(irbelow,irw7);
        irbelow.setPadding(0, 10, 0, 0);


        ImageView b_edit1 = new ImageView(this);
        b_edit1.setId(Utils.getSeq());
        b_edit1.setImageResource(R.drawable.edit_left);

        b_edit1.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				Matrix matrix = new Matrix();
				matrix.postScale(irwidth, irheight);//长和宽放大缩小的比例
				// setRotate resets the matrix to a pure rotation; -90 turns the picture
				// counterclockwise, so a 400x300 bitmap becomes 300x400.
				matrix.setRotate(-90);
				// These locals hide the fields, so the whole current bitmap is used as the source
				// rectangle.
				int irwidth = tempBitmap.getWidth();
				int irheight = tempBitmap.getHeight();
				Bitmap newbitmap =  Bitmap.createBitmap(tempBitmap, 0, 0, irwidth,
						irheight, matrix, true);

				BitmapDrawable bitmapDrawable = new BitmapDrawable(newbitmap);
				tempBitmap = newbitmap;

				imageView.setImageDrawable(bitmapDrawable);
			}
		});

        RelativeLayout.LayoutParams irw8 = new RelativeLayout.LayoutParams(
	            iswidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

        irbelow.addView(b_edit1,irw8);

        ImageView b_edit2 = new ImageView(this);
        b_edit2.setId(Utils.getSeq());
        b_edit2.setImageResource(R.drawable.edit_right);

        b_edit2.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				Matrix matrix = new Matrix();
				matrix.postScale(irwidth, irheight);//长和宽放大缩小的比例
				 matrix.setRotate(90);

				int irwidth = tempBitmap.getWidth();
				int irheight = tempBitmap.getHeight();
				Bitmap newbitmap =  Bitmap.createBitmap(tempBitmap, 0, 0, irwidth,
						irheight, matrix, true);
				tempBitmap = newbitmap;
				imageView.setImageBitmap(newbitmap);
			}
		});

        RelativeLayout.LayoutParams irw9 = new RelativeLayout.LayoutParams(
	            iswidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Each toolbar button is placed right of the previous one by id, which is why
                // every button gets an id before its params are built.
                irw9.addRule(RelativeLayout.RIGHT_OF, b_edit1.getId());
        irbelow.addView(b_edit2,irw9);


        ImageView b_edit3 = new ImageView(this);
        b_edit3.setId(Utils.getSeq());
        b_edit3.setImageResource(R.drawable.edit_cz);

        b_edit3.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// Scaling y by -1 mirrors top to bottom; createBitmap shifts the mapped result to
				// its own bounds, so the output keeps the source size.
				matrix.setScale(1, -1);//垂直翻转
				matrix.postTranslate(0,irheight);
				int irwidth = tempBitmap.getWidth();
				int irheight = tempBitmap.getHeight();
				Bitmap newbitmap =  Bitmap.createBitmap(tempBitmap, 0, 0, irwidth,
						irheight, matrix, true);

				tempBitmap = newbitmap;
				imageView.setImageBitmap(newbitmap);
			}
		});

        RelativeLayout.LayoutParams irw10 = new RelativeLayout.LayoutParams(
	            iswidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
                irw10.addRule(RelativeLayout.RIGHT_OF, b_edit2.getId());
        irbelow.addView(b_edit3,irw10);

        ImageView b_edit4 = new ImageView(this);
        b_edit4.setId(Utils.getSeq());
        b_edit4.setImageResource(R.drawable.edit_sp);

        b_edit4.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// Scaling x by -1 mirrors left to right, giving a bitmap of the same size.
				matrix.setScale(-1, 1);//水平翻转
				matrix.postTranslate(0,irheight);
				int irwidth = tempBitmap.getWidth();
				int irheight = tempBitmap.getHeight();
				Bitmap newbitmap =  Bitmap.createBitmap(tempBitmap, 0, 0, irwidth,
						irheight, matrix, true);
				tempBitmap = newbitmap;
				imageView.setImageBitmap(newbitmap);

			}
		});
             RelativeLayout.LayoutParams irw11 = new RelativeLayout.LayoutParams(
	            iswidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
                irw11.addRule(RelativeLayout.RIGHT_OF, b_edit3.getId());
        irbelow.addView(b_edit4,irw11);

        ImageView b_edit5 = new ImageView(this);
        b_edit5.setId(Utils.getSeq());
        b_edit5.setImageResource(R.drawable.edit_cj);

        b_edit5.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				// Cropping works from the original file path, so it ignores earlier rotations and
				// flips; the cropped bitmap replaces tempBitmap once the crop screen returns.
				File temp = new File(m_imgFileNames);
				startPhotoZoom(Uri.fromFile(temp));
			}
		});

		RelativeLayout.LayoutParams irw12 = new RelativeLayout.LayoutParams(
	            iswidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
                irw12.addRule(RelativeLayout.RIGHT_OF, b_edit4.getId());
                // 资源图片不提供裁剪
                if(!m_imgFileNames.equals("drawable"))
                irbelow.addView(b_edit5,irw12);

	}

	/**
	 * Required by ViewSwitcher.ViewFactory; supplies no view.
	 */
	public View makeView() {
	        return null;
	}

/**
 * Writes the bitmap as a JPEG at quality 90 to LocalPath/bitName.jpg; a null bitmap writes nothing
 * and creates no file. Callers pass a path that already ends in a separator, and File collapses
 * the doubled separator, so the result matches the path checked before sharing.
 */
public void saveMyBitmap(Bitmap srcBitmap,String LocalPath,String bitName) throws IOException {
    if(srcBitmap!=null)
    {
          //将Bitmap对象写入本地路径中
	   File f = new File(LocalPath + File.separator+bitName+".jpg");

      // Creates the file if it is absent; an existing file is overwritten when the stream opens.
      f.createNewFile();
      FileOutputStream fOut = null;
      try {
                 fOut = new FileOutputStream(f);
           } catch (FileNotFoundException e) {
               e.printStackTrace();
               // Failing to open the file is logged and rethrown to the caller, while flush and
               // close errors below are only logged.
               throw e;
           }
           srcBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
           try {
               fOut.flush();
           } catch (IOException e) {
               e.printStackTrace();
           }
           try {
               fOut.close();
           } catch (IOException e) {
               e.printStackTrace();
           }

    }
}

    //去掉输入框键盘
    private void hideSoftKeyboard(){
        // Hiding by the decor view's window token closes the keyboard whichever view in the window
        // currently has focus.
        InputMethodManager inputManger = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManger != null){inputManger.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

   //剪切主代码

    	 /**
    	     * 裁剪图片方法实现
    	     * @param uri
    	     */
    	    public void startPhotoZoom(Uri uri) {
    	        // Asks a crop activity to edit the image at uri; with "return-data" set to true,
    	        // the cropped bitmap comes back inside the result intent under "data", which
    	        // setPicToView reads.
    	        Intent intent = new Intent("com.android.camera.action.CROP");
    	        intent.setDataAndType(uri, "image/*");
    	        // 设置裁剪
    	        intent.putExtra("crop", "true");
    	        intent.putExtra("return-data", true);
    	        startActivityForResult(intent, 2);
    	    }

    	    @Override
    	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	        // Dispatch is by request code only: 1 starts a crop of the current file, and 2 is
    	        // the crop result.
    	        switch (requestCode) {

    	        case 1:
    	            File temp = new File(m_imgFileNames);
    	            startPhotoZoom(Uri.fromFile(temp));
    	            break;

    	        // 取得裁剪后的图片
    	        case 2:
    	            // 放弃裁剪时data可能为空
    	            if(data != null){
    	            setPicToView(data);}
    	            break;
    	        default:
    	            break;
    	        }
    	        super.onActivityResult(requestCode, resultCode, data);
    	    }

    	    /**
    	     * 显示裁剪之后的图片
    	     * @param picdata
    	     */
    	    private void setPicToView(Intent picdata) {
    	        // The bitmap is taken only when both the extras and their "data" entry are
    	        // present, so a crop that returns nothing leaves the current picture as it is.
    	        Bundle extras = picdata.getExtras();
    	        if (extras != null && extras.getParcelable("data") != null) {

    	            Bitmap newbitmap = (Bitmap) extras.getParcelable("data");
    	            tempBitmap = newbitmap;
    	            imageView.setImageBitmap(newbitmap);

    	        }
    	    }


	/**
	 * A Gallery whose fling moves exactly one item, by turning each fling into a single D-pad key
	 * press instead of momentum scrolling.
	 */
	public class GalleryCustom extends Gallery {
		public GalleryCustom(Context context) {
			super(context);
		}

		public GalleryCustom(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public GalleryCustom(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int kEvent;
			// A finger moving right shows the previous item, so it maps to the left key; any other
			// fling, including a purely vertical one, maps to the right key.
			if (isScrollingLeft(e1, e2)) { // Check if scrolling left
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			} else { // Otherwise scrolling right
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			onKeyDown(kEvent, null);
			return true;
		}

		private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
			return e2.getX() > e1.getX();
		}
	}
	/**
	 * An EditText that draws a white dashed rectangle around itself while it has focus.
	 */
	public class SelfEditText extends EditText{

		 Paint p;

	    public SelfEditText(Context context) {

	        super(context);

	        p = new Paint(Paint.ANTI_ALIAS_FLAG);

	        p.setColor(Color.WHITE);

	        p.setStyle(Paint.Style.STROKE);

	        // Dashes and gaps of 4 px each, starting 8 px into the pattern.
	        p.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 8));
	        // The text colour set here is replaced by the darker colour setTheme applies right
	        // after construction.
	        setFocusableInTouchMode(true);
	        setTextColor(Color.WHITE);

	    }



	    @Override
	    protected void dispatchDraw(Canvas canvas) {

	        // The border is drawn after the children, so it sits on top of the text.
	        super.dispatchDraw(canvas);

	        if (this.hasFocus()) {

	            // The clip bounds cover the area currently being drawn, so the border outlines the
	            // visible box.
	            Rect r = canvas.getClipBounds();

	            canvas.drawRect(r, p);

	        }

	    }


	}

	/**
	 * Maps InitBean status codes to progress popup text and toasts; code 1000 is posted by the
	 * share flow when no image file was written.
	 */
	class ViewDetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InitBean.ADD_FAV_OK:
				m_popProgress.setMsg("已经添加到收藏夹!");
				m_popProgress.dissPopWindow();
				System.out.println("add?="+m_item.IsFav());

				ib_Send.setText("删除收藏");
				Utils.showMsg(m_Context,"已经添加到收藏夹");
				break;
			case InitBean.DEL_FAV_OK:
				m_popProgress.setMsg("已从收藏夹删除!");
				m_popProgress.dissPopWindow();
				ib_Send.setText("收藏");
				System.out.println("delfav?="+m_item.IsFav());
				Utils.showMsg(m_Context,"已从收藏夹删除");
				break;
			case InitBean.PARSE_JSON_OK:
				m_popProgress.setMsg("数据包解析完成!");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;
			case InitBean.QUERY_OK:
				m_popProgress.setMsg("查询数据完成!");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.INIT_NET_ERROR:
				m_popProgress.setMsg("网络请求失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context,"网络请求失败");
				break;
			case InitBean.PARSE_JSON_ERROR:
				m_popProgress.setMsg("数据包解析失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context,"网络请求失败");
				break;
			case InitBean.BEGIN_OK:
				m_popProgress.showPopWindow(g);
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case 1000:
			Utils.showMsg(m_Context,"图片文件还未加载完呢,先分享文字内容呗~");
			break;
			// Any code not listed is reported as a failed network request.
			default:
				m_popProgress.setMsg("未知问题!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context,"网络请求失败");
			}

		}
	}


}
