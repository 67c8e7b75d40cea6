/*
 * An abstract LinearLayout that shows one event as an item of a TutorialCircleLayout.
 * setBackground binds an Event and fills in the title, sponsor, images, in-progress pulse and zoom
 * markers, and stores the Event as the tag of the title view. Refresh later re-reads that tag, so
 * setBackground must run first. On a press, dispatchTouchEvent writes the item's index into
 * DataHolder.POSITION. If the touch is then dragged, a synthetic down event is handed to the
 * parent layout. The parent supplies the rotation angle and pinned state that balance and rotate
 * read, and click and focus callbacks go to listeners set from outside.
 */
package com.bralelia.viva.circleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bralelia.viva.R;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.widgets.CircularImageView;

public abstract class TutorialCircularLayoutItem extends LinearLayout {
	/**
	 * inflate with this item as root attaches the layout and returns the root, so view refers to
	 * this item itself.
	 */
	View view;
	static int rotationAngle = 0;
	/** Item parent */
	protected TutorialCircleLayout parent;
	private int rotation_angle = 0;
	private int index;
	/**
	 * The unsuffixed image views show the image as given, while the "1" set shows the
	 * contrast-adjusted copy; the opacity views get a grey circle behind them, and the background
	 * views carry the in-progress pulse.
	 */
	CircularImageView eventImage, eventBackground,eventImageOpacity,eventImage1,eventBackground1,eventImageOpacity1;
	private TextView eventSponsored, eventTitle;
	/**
	 * Starts as the rounded default icon and is replaced by the downloaded bitmap, or the plain
	 * default icon, in the AQuery callback.
	 */
	private Bitmap userImageBitmap;
	int width, height;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used as the origin for the 10-pixel drag
	 * test.
	 */
	private float onMotionDown_X, onMotionDown_Y;
	View zoomIn, zoomOut;
	
	public TutorialCircularLayoutItem(Context context) {
		super(context);
		init(context);
	}

	public TutorialCircularLayoutItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TutorialCircularLayoutItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public TutorialCircularLayoutItem(Context context,
			TutorialCircleLayout parent) {
		super(context);

		this.parent = parent;
		init(context);
	}

	/** Sets current item ID*/
	public void setIndex(int index) {
		this.index = index;
	}

	/** Gets current item ID*/
	public int getIndex() {
		return index;
	}

	/** Sets current item angle*/
	public void setRotationParameters(int angle) {
		// invalidate must run on the UI thread, while postInvalidate also works from other
		// threads.
		this.rotation_angle = angle;
		
		invalidate();
		refreshDrawableState();
		postInvalidate();
	}
	
	/** Set current item parent*/
	public void setParent(TutorialCircleLayout parent){
		this.parent = parent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Every path ends in this view's own onTouchEvent.
	    int actionCode = ev.getAction();
	    if (actionCode == MotionEvent.ACTION_DOWN) {
	        //save off the down touch coordinates 
	    	onMotionDown_X = ev.getRawX();
			onMotionDown_Y = ev.getRawY();
	    	Log.v("aviChek0", "touch");
	        // Publishes this item's index through the static DataHolder.POSITION, which is shared
	        // state outside this item.
	        DataHolder.POSITION=getIndex();
	    	
	    }
	    if(actionCode == MotionEvent.ACTION_MOVE){

	    	long downTime = SystemClock.uptimeMillis();
			// The synthetic event is stamped now, with an event time 1000 ms later, and carries
			// raw screen coordinates rather than view-local ones.
			long eventTime = SystemClock.uptimeMillis() + 1000;
			float x = ev.getRawX(); // raw screen x position of the touch
			float y = ev.getRawY(); // raw screen y position of the touch

			int metaState = 0;

									// Construct a down event at the current
									// position and dispatch it to the parent
									// view
			
			Log.v("aviChek1", "touch");
			
			// A move farther than 10 raw pixels on either axis from the down point is treated as a
			// drag. A fresh ACTION_DOWN at the current position is handed to the parent so that
			// the parent starts its own gesture from here.
			if (Math.abs(onMotionDown_X-x)>10 || Math.abs(onMotionDown_Y-y)>10) {
				Log.v("aviChek2", "touch");
				MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y,
						metaState);
				// Assumes the direct parent is a TutorialCircleLayout; any other parent throws
				// ClassCastException. For example, a down at (100,200) and a move to (105,212)
				// gives a y distance of 12, which is over 10, so the handoff happens.
				TutorialCircleLayout circleLayout=(TutorialCircleLayout)getParent();
				circleLayout.onTouchEvent(motionEvent);
				
				return super.onTouchEvent(ev);
			}
		}
	    
	    return super.onTouchEvent(ev);
	}
	
	private boolean isPressed=false;
	public void init(Context mContext) {

		// Only this ViewGroup's own drawing is skipped; the inflated children still draw.
		setWillNotDraw(true);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(
				R.layout.event_view_item_layout, this);
		// Every id must exist in event_view_item_layout, or the field stays null and later binding
		// fails.
		eventTitle = (TextView) findViewById(R.id.eventName);
		eventSponsored = (TextView) findViewById(R.id.eventSponser);
		eventImage = (CircularImageView) findViewById(R.id.eventImage);
		eventBackground = (CircularImageView)findViewById(R.id.eventBackground); 
		eventImageOpacity = (CircularImageView)findViewById(R.id.eventImageOpacity); 
		eventImage1 = (CircularImageView)findViewById(R.id.eventImage1);
		eventBackground1 = (CircularImageView) findViewById(R.id.eventBackground1);
		eventImageOpacity1 = (CircularImageView)findViewById(R.id.eventImageOpacity1); 
		zoomIn = findViewById(R.id.zoomIn);
		zoomOut = findViewById(R.id.zoomOut);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
 
		
		// Consumes DOWN and MOVE by returning true. On UP it calls onClick, then returns false if
		// a DOWN set isPressed first, and true otherwise.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		           
		            isPressed=true;
		            break;

		        case MotionEvent.ACTION_MOVE:
		            break;

		        case MotionEvent.ACTION_UP:
		            onClick();
		            
		            if(isPressed)
		            {
		            isPressed=false;
		            return false;
		            }
		            break;

		        default:
		            break;
		    }
				return true;
				 
			}
		});
	}

	/** Balancing current item elements according to the parent rotation. */
	public void balance() {

		// Rotates from 0 to the negative of the parent's angle, so a parent angle of 30 ends at
		// -30 and cancels the parent's turn. A 1 ms duration with fillAfter makes this an almost
		// instant counter-rotation that persists.
		Animation an = new RotateAnimation(0.0f, parent.get_pinnded_childs_rotation_angle()* -1,  getHeight()/2, getWidth()/2);
		
		an.setDuration(1);               // duration in ms
		an.setRepeatCount(0);                // -1 = infinite repeated
		an.setRepeatMode(Animation.REVERSE); // reverses each repeat
		an.setFillAfter(true);               // keep rotationparameter
		setAnimation(an);
	}

	/** Rotates current item. */
	private void rotate() {

		if (view != null) {

			// When children are not pinned, the item takes the parent's angle; when they are
			// pinned, it is reset to upright.
			if (!parent.get_is_pinned_childs()) {
				view.setRotation(parent.get_pinnded_childs_rotation_angle());
			}
			else {
				view.setRotation(0);
			}
		}
	}

	private TutorialCircularLayoutItem.OnFocusListener focusListener;
	public void setBackground(Drawable image, Event event, Context mContext) {
		// Rebinding happens only when no Event is tagged yet or the eventId differs; binding the
		// same event again changes nothing.
		if(eventTitle.getTag() == null || !(event.eventId).equals((((Event)eventTitle.getTag()).eventId))){
			// Decoded on every rebind; it is also the unrounded fallback if the download yields no
			// bitmap.
			final Bitmap defaultImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_icon);
			AQuery aq = new AQuery(mContext);
			int sdk = android.os.Build.VERSION.SDK_INT;
			 
			eventSponsored.setText(event.eventSponseredName.toUpperCase());
			zoomIn.setVisibility(View.VISIBLE);
			zoomOut.setVisibility(View.VISIBLE);
			if(event.isUserGoing == 1 || event.isUserInterested == 1){
				// Names longer than 22 characters become their first 19 uppercase characters plus
				// "...", for example 30 characters shown as 22. A name of exactly 22 characters is
				// shown whole.
				if(event.eventName.length() > 22){
					eventTitle.setText(getSafeSubstring(event.eventName.toUpperCase(), 19)+"...");
					eventTitle.setTextColor(getResources().getColor(R.color.yellowEventName));
					}else{
					eventTitle.setText(event.eventName.toUpperCase());
					eventTitle.setTextColor(getResources().getColor(R.color.yellowEventName));
					}
				}else{
					eventTitle.setTextColor(getResources().getColor(R.color.txt_color_default));
					if(event.eventName.length() > 22){
						eventTitle.setText(getSafeSubstring(event.eventName.toUpperCase(), 19)+"...");
						}else{
							eventTitle.setText(event.eventName.toUpperCase());
							}
					}
			
			if(DataHolder.FOCUS==getIndex()){
				eventTitle.setVisibility(VISIBLE);
			}else{
				eventTitle.setVisibility(VISIBLE);
	        }
			

			 
			// Until a download finishes, eventImage shows the passed drawable and eventImage1
			// shows the adjusted default icon.
			userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
			eventImageOpacity1.setBackground(getResources().getDrawable(R.drawable.grey_circle));
			eventImageOpacity.setBackground(getResources().getDrawable(R.drawable.grey_circle));
			if (sdk < 16){
				eventImage.setImageDrawable(image);
				eventImage1.setImageBitmap(changeBitmapContrastBrightness(userImageBitmap,0.4f,10f));
			}else{
				eventImage.setImageDrawable(image);
				eventImage1.setImageBitmap(changeBitmapContrastBrightness(userImageBitmap,0.4f,10f));
			}
			
			
			
			 
			if(event.mainImage.length()>0){
				// AQuery arguments: memory and file caching on, target width 200, and default_icon
				// as the fallback resource. The callback then overwrites both image views.
				aq.id(eventImage1).image(event.mainImage, true, true, 200, R.drawable.default_icon, new BitmapAjaxCallback() {
					@Override
				    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						 
					    if (bm != null) {
					    	userImageBitmap = bm;
					    } else {
					    	userImageBitmap = defaultImage;
					    }
					    eventImage.setImageBitmap(userImageBitmap);
					    
					    if (userImageBitmap != null){
						    // Any exception from the adjustment falls back to the unadjusted
						    // bitmap.
						    try{
							    eventImage1.setImageBitmap(changeBitmapContrastBrightness(userImageBitmap,0.4f,10f));
						    }catch(Exception e){
						    	eventImage1.setImageBitmap(userImageBitmap);
						    } 
					    }
				    }
				    
				});
			}else{
				if (sdk < 16){
					eventImage.setImageDrawable(image);
					eventImage1.setImageBitmap(changeBitmapContrastBrightness(userImageBitmap,0.4f,10f));
				} else {
					eventImage.setImageDrawable(image);
					eventImage1.setImageBitmap(changeBitmapContrastBrightness(userImageBitmap,0.4f,10f));
				}
			}
			// Tagged after the images are set up; both the eventId check above and Refresh read
			// this tag.
			eventTitle.setTag(event);
			// If either date is empty, the background views keep whatever visibility an earlier
			// binding left. Otherwise one Animation instance pulses both views while
			// compareEventDate is true for the start date and false for the end date.
			if(event.eventStartdate.length()>0 && event.eventEnddate.length()>0){
				
				if(GeneralUtil.compareEventDate(event.eventStartdate) && !GeneralUtil.compareEventDate(event.eventEnddate)){
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.yellow_animation);
					animation.setDuration(2000); // duration - two seconds
					animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinite times
					animation.setRepeatMode(Animation.REVERSE); // reverses each repeat
					eventBackground.startAnimation(animation);
					eventBackground1.startAnimation(animation);
					eventBackground.setVisibility(View.VISIBLE);
		        }else{
		        	eventBackground.setVisibility(View.GONE);
		        	eventBackground1.setVisibility(View.GONE);
		        }
			}

			// A viewed event shows zoomIn; an unviewed one shows zoomOut.
			if (event.hasUserViewedEvent == 1){
				zoomOut.setVisibility(View.GONE);
				zoomIn.setVisibility(View.VISIBLE);
			}else{
				zoomOut.setVisibility(View.VISIBLE);
				zoomIn.setVisibility(View.GONE);
			}
			
			
		}
	}
	
	/**
	 * Requires setBackground to have tagged an Event, or event is null here. It reapplies only the
	 * title and zoom rules, so changed flags on the tagged Event show without reloading images.
	 */
	public void Refresh(Context mContext)
	{
		Event event =(Event)eventTitle.getTag();
		
		if(event.isUserGoing == 1 || event.isUserInterested == 1){
			
			if(event.eventName.length() > 22){
				eventTitle.setText(getSafeSubstring(event.eventName.toUpperCase(), 19)+"...");
				eventTitle.setTextColor(getResources().getColor(R.color.yellowEventName));
				}else{
				eventTitle.setText(event.eventName.toUpperCase());
				eventTitle.setTextColor(getResources().getColor(R.color.yellowEventName));
				}
			}else{
				eventTitle.setTextColor(getResources().getColor(R.color.txt_color_default));
				if(event.eventName.length() > 22){
					eventTitle.setText(getSafeSubstring(event.eventName.toUpperCase(), 19)+"...");
					}else{
						eventTitle.setText(event.eventName.toUpperCase());
						}
				}
		if (event.hasUserViewedEvent == 1){
			zoomOut.setVisibility(View.GONE);
			zoomIn.setVisibility(View.VISIBLE);
		}else{
			zoomOut.setVisibility(View.VISIBLE);
			zoomIn.setVisibility(View.GONE);
		}
	}
	
	public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) 
	{
		// Each RGB channel becomes contrast*value + brightness and alpha is untouched. With 0.4
		// and 10, a channel of 0 gives 10, 200 gives 90 and 255 gives 112, squeezing the range
		// into 10–112.
		ColorMatrix cm = new ColorMatrix(new float[] 
				{ contrast, 0, 0, 0, brightness, 
						  0, contrast, 0, 0, brightness, 
						  0, 0, contrast, 0, brightness, 
						  0, 0, 0, 1, 0 });

		
		  Bitmap ret = null;
		  try {
		      // If allocation runs out of memory, ret stays null and the input bitmap is returned
		      // unchanged.
		      ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
		  } catch (OutOfMemoryError e) {
		      e.printStackTrace();

		  }    

		  if ( ret != null) {
		    Canvas canvas = new Canvas(ret);

		    Paint paint = new Paint();
		    paint.setColorFilter(new ColorMatrixColorFilter(cm));
		    canvas.drawBitmap(bmp, 0, 0, paint);
		    bmp = ret;
		  }

		return bmp;
	}
	
	public static int convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by xdpi over DENSITY_DEFAULT (160), so 10 dp at an xdpi of 320 gives 20 px.
	    int px = Math.round((metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)*dp);
	    return px;
	}
	
	public String getSafeSubstring(String s, int maxLength){
	    // Null or empty input is returned as is. Otherwise a string at least maxLength long is cut
	    // to its first maxLength characters, so "ABC" with 2 gives "AB".
	    if(!TextUtils.isEmpty(s)){
	        if(s.length() >= maxLength){
	            return s.substring(0, maxLength);
	            }
	        }
	    return s;
	}

	private TutorialCircularLayoutItem.OnClickListener clickListener;

	public interface OnClickListener{
		public void onClick();
	}

	/**
	 * setOnClickListener must have been called first, or clickListener is null.
	 */
	public void onClick(){
		this.clickListener.onClick();
	}

	public void setOnClickListener(TutorialCircularLayoutItem.OnClickListener o) {
		clickListener =  o;
	}

	/**
	 * setOnFocusListener must have been called before onFocus or onUnFocus, or focusListener is
	 * null.
	 */
	public void onFocus(){
		this.focusListener.onFocus();
	}
	
	public void onUnFocus(){
		this.focusListener.onUnFocus();
	}
	
	public interface OnFocusListener{
		public void onFocus();
		public void onUnFocus();
	}

	public void setOnFocusListener(TutorialCircularLayoutItem.OnFocusListener o) {
		focusListener =  o;
	}
}
