/*
 * Supplies the three pages of the forwarding screen. Each getItem call creates a fresh fragment,
 * gives it the message id and remote URI under the same argument keys ForwardContactsFragment
 * reads in onViewCreated, and records it in the activity's fragment map under its position. Every
 * page gets identical arguments; only the fragment class differs by position.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class ForwardPagerAdapter extends FragmentPagerAdapter {
    final ForwardIMActivity activity;
    private String msgId = null;
    private String remoteUri = null;

    public ForwardPagerAdapter(ForwardIMActivity activity, FragmentManager fm, String msgId, String remoteUri) {
        super(fm);
        this.activity = activity;
        this.msgId = msgId;
        this.remoteUri = remoteUri;
    }

    @Override
    public int getCount() {

        // Fixed at three pages; getItem handles positions 0 to 2 and returns null for any other.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragmentPage = null;


        // Position 0 is ForwardIMFragmentV2, 1 is ForwardContactsFragment and 2 is
        // ForwardIMFragment.
        switch (position) {
            case 0:
                fragmentPage = new ForwardIMFragmentV2();
                Bundle b = new Bundle();
                b.putString("com.argela.tcell_FORWADED_ITEM_MSGID_KEY", msgId);
                b.putString("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY", remoteUri);
                fragmentPage.setArguments(b);
                // The map entry for a position is overwritten whenever the pager asks for that
                // page again.
                ForwardIMActivity.getFragmentMap(activity).put(position, fragmentPage);
                break;
            case 1:
                fragmentPage = new ForwardContactsFragment();
                Bundle b2 = new Bundle();
                b2.putString("com.argela.tcell_FORWADED_ITEM_MSGID_KEY", msgId);
                b2.putString("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY", remoteUri);

                fragmentPage.setArguments(b2);
                ForwardIMActivity.getFragmentMap(activity).put(position, fragmentPage);
                break;
            case 2:
                fragmentPage = new ForwardIMFragment();
                Bundle b4 = new Bundle();
                b4.putString("com.argela.tcell_FORWADED_ITEM_MSGID_KEY", msgId);
                b4.putString("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY", remoteUri);

                fragmentPage.setArguments(b4);
                ForwardIMActivity.getFragmentMap(activity).put(position, fragmentPage);
                break;
        }

        return fragmentPage;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are one-based: position 0 yields OBJECT 1.
        return "OBJECT " + (position + 1);
    }

}
