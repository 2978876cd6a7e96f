/*
 * First-launch fragment with three language buttons: a tap applies the matching locale through
 * Utils.applyLocale and then swaps in FirstLaunchSlidesFragment. The host must implement
 * ScreenTrackListener, and the activity saved in onCreateView runs the transaction.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class LanguageSelectionFragment extends Fragment implements View.OnClickListener {

	ScreenTrackListener host;
	Bitmap bitmap = null;
	Button tajikButton = null;
	Button russianButton = null;
	Button englishButton = null;
	FragmentActivity activity = null;;

    @Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
		// A host activity that does not implement ScreenTrackListener makes this cast throw
		// ClassCastException.
		this.host = (ScreenTrackListener)activity;
		host.trackScreen("languageSelectionScreen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
    	 View rootView = inflater.inflate(
                 LayoutIds.M,
                 container, false);
   	     // Kept for showSlidesScreen, which needs this activity's support FragmentManager and
   	     // layout.
   	     activity = getActivity();
   	     
   	     return rootView;
    }
  
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         
        bindButtons(view,savedInstanceState);
    }
    
    
    private void bindButtons(View view,Bundle savedInstanceState) {
    	tajikButton = (Button)view.findViewById(ViewIds.w);
        // Each button routes back to this fragment's onClick, which tells them apart by view id.
        tajikButton.setOnClickListener(this);
        russianButton = (Button)view.findViewById(ViewIds.v);
        russianButton.setOnClickListener(this);
        englishButton = (Button)view.findViewById(ViewIds.u);
        englishButton.setOnClickListener(this);
	}
    
    @Override
	public void onClick(View v) {
    	int id = v.getId();
    	// A view that matches no button applies no locale but still leads to the slides.
    	if (id == englishButton.getId()) {
    		Utils.applyLocale("en");
    	} else if (id == russianButton.getId()) {
    		Utils.applyLocale("ru");
    	} else if (id == tajikButton.getId()) {
    		Utils.applyLocale("tj");
    	}
    	
    	showSlidesScreen();
	}
    
	private void showSlidesScreen() {
	
		FragmentManager fm = activity.getSupportFragmentManager();
		
		// Slides are added only when the layout has the ViewIds.fragment_container container and fm.a gives null
		// for the "slidesScreen" tag; otherwise nothing happens.
		if(activity.findViewById(ViewIds.fragment_container)!=null &&
				fm.findFragmentByTag("slidesScreen") == null){
			FirstLaunchSlidesFragment slidesScreen = new FirstLaunchSlidesFragment();
			FragmentTransaction ft =fm.beginTransaction();
			// Tagging the fragment lets the check above find it, so repeated taps do not add a
			// second slides screen.
			ft.replace(ViewIds.fragment_container,slidesScreen,"slidesScreen");
		
	        // commitAllowingStateLoss lets the commit go through even after the activity has saved
	        // its state, at the cost that the change may be lost if that state is restored.
	        ft.commitAllowingStateLoss();
		}
    	
    }

}
