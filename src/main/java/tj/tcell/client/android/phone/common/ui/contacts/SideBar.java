/*
 * Vertical letter strip used to jump through a contact list. The letters come from a string
 * resource. onDraw splits the height into letters plus two spare slots and stores itemHeight.
 * onTouchEvent uses itemHeight to map the touch's y to a letter and scrolls the attached ListView
 * to that letter's section. Touches do nothing extra until setListView has been called.
 */
package tj.tcell.client.android.phone.common.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import unnamed.AppConfig;
import unnamed.StringIds;

/**
 * 
 * Fast scroll for contact list
 */

@SuppressLint("DrawAllocation")
public class SideBar extends View {	
	private int itemHeight;
	private char[] letters;
	private ListView listView;
	private SectionIndexer indexer = null;
	
	public SideBar(Context context) {
		super(context);
		init();
	}
	
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		init();
	}
	
	private void init() {
		loadLetters();
		setBackgroundColor( 0x44FFFFFF );
	}		
	
	public void loadLetters() {
		String letterString = AppConfig.context.getString(StringIds.SIDEBAR_LETTERS);
		letters = letterString.toCharArray();
	}
	
	public void setListView(ListView view) {
		listView = view;
		// The adapter must implement SectionIndexer, or this cast throws ClassCastException;
		// onTouchEvent repeats the cast if the indexer is still null.
		indexer = (SectionIndexer) listView.getAdapter();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		
		if (listView == null) {
			result = super.onTouchEvent(event);
			return result;
		}
		
		super.onTouchEvent(event);
		
		int i = (int) event.getY();
		int idx = 0;
		
		// itemHeight is 0 until the first onDraw, so every touch before then maps to the first
		// letter.
		if (itemHeight != 0) {			
			idx = i / itemHeight;
		}
		
		// Clamps touches past either end. With 300 px and 28 letters, itemHeight is 300/30 = 10,
		// and y = 295 gives 29, which is clamped to 27.
		if (idx >= letters.length) {
			idx = letters.length - 1;			
		}
		else if (idx < 0) {
			idx = 0;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
		
				if (indexer == null) {
					indexer = (SectionIndexer) listView.getAdapter();					
				}
				
				// The letter char itself is passed as the section number; -1 means no section, and
				// the touch is consumed without scrolling.
				int position = indexer.getPositionForSection(letters[idx]);
				if (position == -1) {
					return true;	
				}
				
				listView.setSelection( position );
				
		}
		
		result = true;	
		
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float positionWidth = getMeasuredWidth() / 2;

	    // Two extra slots leave room below the last letter. Letter i's baseline is at (i + 1) *
	    // itemHeight, and the text is three quarters of a slot high.
	    int LETTER_COUNT = letters.length + 2;
	    
	    itemHeight = getMeasuredHeight() / LETTER_COUNT;
	    
	    
		Paint paint = new Paint();	    
	    paint.setColor(0xffA6A9AA);
	    paint.setTextAlign(Paint.Align.CENTER);	    
	    paint.setTextSize((itemHeight * 3) / 4);
	    
	    for (int i = 0; i < letters.length; i++) {			
	      float positionHeight = (itemHeight + (i * itemHeight));
	      canvas.drawText(String.valueOf(letters[i]), positionWidth, positionHeight, paint);
	    }
	    
	    super.onDraw(canvas);		
	}		

}
