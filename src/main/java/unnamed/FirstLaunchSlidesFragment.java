package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * First-launch slides, shown after the language is chosen. The button pages through the slides;
 * on the last one it asks the host's first-launch question (its dialog 1), whose answer opens the
 * account screens.
 */
public class FirstLaunchSlidesFragment extends Fragment implements View.OnClickListener {

	/**
	 * One text per slide, in the order shown.
	 */
	private static final int[] slideTexts = { StringIds.first_launch_slide_calls,
			StringIds.first_launch_slide_messages, StringIds.first_launch_slide_contacts };

	ScreenTrackListener host;
	private ViewPager pager = null;
	private Button nextButton = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ScreenTrackListener, as for the language screen.
		this.host = (ScreenTrackListener) activity;
		host.trackScreen("slidesScreen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.fragment_first_launch_slides, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager = (ViewPager) view.findViewById(ViewIds.first_launch_pager);
		pager.setAdapter(new SlidesAdapter());
		nextButton = (Button) view.findViewById(ViewIds.first_launch_next);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == nextButton.getId()) {
			int current = pager.getCurrentItem();
			if (current < slideTexts.length - 1) {
				pager.setCurrentItem(current + 1);
			} else if (!getActivity().isFinishing()) {
				// Removing first makes the host build the question again in the current language.
				getActivity().removeDialog(1);
				getActivity().showDialog(1);
			}
		}
	}

	/**
	 * Each slide is one centred text view.
	 */
	private static final class SlidesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return slideTexts.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView slide = new TextView(container.getContext());
			slide.setGravity(Gravity.CENTER);
			slide.setText(slideTexts[position]);
			container.addView(slide);
			return slide;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
