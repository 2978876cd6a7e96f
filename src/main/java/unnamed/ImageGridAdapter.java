/*
 * Grid adapter over an array of contact ids. Each cell shows the linked contact's picture when a
 * bitmap can be obtained, and the default avatar otherwise.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageGridAdapter extends BaseAdapter
{

    public ImageGridAdapter(Context context1, String s[])
    {
        context = context1;
        ids = s;
    }

    public int getCount()
    {
        return ids.length;
    }

    public Object getItem(int i)
    {
        return ids[i];
    }

    public long getItemId(int i)
    {
        // Every position reports id 0.
        return 0L;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        // A new cell view is inflated on every call.
        view = layoutinflater.inflate(LayoutIds.imageGridItem, null);
        ImageView imageview = (ImageView)view.findViewById(ViewIds.avatarImage);
        String id = (String)getItem(i);
        Buddy buddy = (Buddy)BuddyManager.buddies.get(id);
        Contact contact;
        // An id with no buddy passes a null contact to getContactBitmap.
        if(buddy != null)
            contact = buddy.getContact();
        else
            contact = null;
        Bitmap bitmap = Utils.getContactBitmap(contact);
        // The default avatar is used whenever no bitmap comes back, so no cell is left empty.
        if(bitmap != null)
            imageview.setImageBitmap(bitmap);
        else
            imageview.setImageResource(ChatResources.defaultAvatar);
        return view;
    }

    private Context context;
    private String ids[];
}
