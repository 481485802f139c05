package com.ng.mp.laoa.ui.fans;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.Contact;
import com.ng.mp.laoa.model.ContactGroup;
import com.ng.mp.laoa.net.api.APIStream;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 联系人的适配器
 */
public class ContactAdapter extends BaseObjectAdapter<Contact> {
    
    private SparseArray<ContactGroup> contactGroupMap;

    /**
     * The map is kept by reference, not copied. The fragment clears and refills this same
     * SparseArray after each load, so group labels follow new data without a new adapter.
     */
    public ContactAdapter(Context context, List<Contact> dataList, SparseArray<ContactGroup> fansGroupMap) {
        super(context, dataList);
        contactGroupMap = fansGroupMap;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Inflating with attachToRoot false applies the parent's
        // layout params but leaves attaching to the ListView.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fans, parent, false);
        }
        CircleImageView img_head = ViewHolder.get(convertView, R.id.img_head);
        TextView txt_name = ViewHolder.get(convertView, R.id.txt_name);
        TextView txt_group = ViewHolder.get(convertView, R.id.txt_group);
        Contact contact = dataList.get(position);
        String remarkName = contact.getRemark_name();
        // A non-empty remark name wins over the nickname. Null and "" both fall back to the
        // nickname.
        if (remarkName == null || remarkName.length() == 0) {
            txt_name.setText(contact.getNick_name());
        } else {
            txt_name.setText(remarkName);
        }
        // The group label is shown only when the contact's group id is present in the map, and
        // cleared otherwise. The map is empty while a load is in flight, because the fragment
        // clears it before each request.
        if (contactGroupMap.get(contact.getGroup_id()) != null) {
            txt_group.setText("["+contactGroupMap.get(contact.getGroup_id()).getName()+"]");
        } else {
            txt_group.setText("");
        }
        
        // The avatar URL is derived from the contact's fake id. A load is started on every bind,
        // including binds of recycled rows. options2: CircleImageView cannot take the sizeless
        // drawable of options' RoundedBitmapDisplayer (Bitmap.createBitmap(-1, -1) throws).
        ImageLoader.getInstance().displayImage(APIStream.getHeadImage(contact.getFake_id()), img_head, Config.options2, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // Both the view and the bitmap are checked before the cast, because the listener
                // may be called without either.
                if (view != null && loadedImage != null) {
                    CircleImageView imageView = (CircleImageView) view;
                    imageView.setImageBitmap(loadedImage);
                }
            }
        });
        return convertView;
    }
}
