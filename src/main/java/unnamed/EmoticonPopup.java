/*
 * A PopupWindow holding an emoticon grid that is sized to the soft keyboard. observeLayout must be
 * called to register a KeyboardHeightListener on the anchor view. That listener writes
 * keyboardHeight and keyboardVisible back into this popup, resizes it, and shows it if
 * showWhenReady was called while the keyboard was hidden. Emoticon picks and close-button presses
 * go out through EmoticonSelectListener, and keyboard changes through KeyboardListener.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

public class EmoticonPopup extends PopupWindow {
    Context context;
    View anchorView; //the layout we are tracking the size of
    /**
     * Package-private so the click listeners can reach it; it may stay null, and every caller
     * checks.
     */
    EmoticonSelectListener emoticonListener;
    /**
     * Optional. KeyboardHeightListener checks it for null before each call.
     */
    KeyboardListener listener;
    private GridView grid;
    private BaseAdapter adapter;
    int keyboardHeight = 0; //the height of the keyboard
    /**
     * Set by showWhenReady while the keyboard is hidden, and cleared by the layout listener once
     * it has shown the popup.
     */
    Boolean showPending = false;
    Boolean keyboardVisible = false;

    public EmoticonPopup(View view, Context context) {
        super(context);
        this.context = context;
        this.anchorView = view;

        // Must follow the context assignment, because createContentView inflates through context.
        setContentView(createContentView());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // This initial width comes from a dimension resource. The layout listener later resizes to
        // MATCH_PARENT width and the keyboard height.
        setSize((int) context.getResources().getDimension(DimenRes.emoticonPopupWidth), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setEmoticonListener(EmoticonSelectListener listener) {
        this.emoticonListener = listener;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void showPopup() {
        // Shows at the bottom of the anchor view's window, with zero offsets.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    public void showWhenReady() {
        // keyboardVisible only changes once observeLayout has registered the layout listener.
        // Without that call, a pending show never fires.
        if (isKeyboardVisible()) {
            showPopup(); //show now
        } else {
            showPending = true; //show when keyboard popup sized
        }
    }

    public Boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void observeLayout() {
        //Add layout observer for size
        View parentView = anchorView;
        ViewTreeObserver vto = parentView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardHeightListener(this);
        // Each call adds another listener, and none is removed here.
        vto.addOnGlobalLayoutListener(layoutListener); //fires when layout changes

    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    private View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(
                LayoutIds.emoticonPopup, null, false);

        this.grid = (GridView) rootView.findViewById(ViewIds.emoticonGrid);
        this.adapter = new EmoticonAdapter(this);
        this.grid.setAdapter(this.adapter);


        rootView.findViewById(ViewIds.closeButton).setOnClickListener(new PopupCloseListener(this));
        this.grid.setOnItemClickListener(new EmoticonItemClickListener(this));

        return rootView;
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before
     * createContentView builds the adapter that hands it to every cell.
     */
    View.OnClickListener itemClickListener = new EmoticonClickListener(this);
}
