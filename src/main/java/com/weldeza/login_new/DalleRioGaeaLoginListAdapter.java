/*
 * Supplies rows for a drop-down of saved login accounts, each showing a DalleRioPerson's nickname,
 * an icon chosen from its type, and a delete button. Clicks are not acted on here; each posts a
 * Message to the Handler given at construction, with what set to a GaeaLoginCenterTwice constant
 * and the row position in the Bundle, so the handler's owner decides what selecting or deleting
 * does.
 */
package com.weldeza.login_new;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.weldeza.dao.DalleRioPerson;

import java.util.ArrayList;

/**
 * 下拉列表适配器
 */
public class DalleRioGaeaLoginListAdapter extends BaseAdapter {

    /**
     * The constructor swaps this default for the caller's list by reference, so getCount and
     * getView always read the caller's current contents.
     */
    public ArrayList<DalleRioPerson> list = new ArrayList<DalleRioPerson>();

    private Handler handler;
    private Context context = null;

    public DalleRioGaeaLoginListAdapter(Context context, Handler handler, ArrayList<DalleRioPerson> array) {
        this.context = context;
        this.handler = handler;
        this.list = array;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
         return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row's holder when convertView is given, so the three child views are
        // looked up only once per inflated row.
        ViewHolderLoginList holder = null;
        if (convertView == null) {
            holder = new ViewHolderLoginList();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Layout and view ids are resolved from name strings through DalleRioRhelperUtil; the
            // row is inflated without a parent.
            convertView = inflater.inflate(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_logintwice_droplist_item"), null);
            holder.imageType = (ImageView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_xlitem_typelogo"));
            holder.textView = (TextView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "et_xlitem_username"));
            holder.imageView = (ImageView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_xlitem_delete"));
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolderLoginList) convertView.getTag();
        }

        holder.textView.setText(list.get(position).getNick_name());

        // Picks the icon by exact, case-sensitive type string: for example "twitter" gets the
        // twitter logo, while "Twitter" or any unknown type falls to the last branch and, like
        // "other", gets a plain white background.
        if(list.get(position).getType().equals("gaea")) {
            // gaea icon!
            holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_gaea_logo"));
        }
        else if (list.get(position).getType().equals("guest")) {
            // guest icon!
            holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_guest_logo"));
        }
        else if (list.get(position).getType().equals("facebook")) {
            // facebook icon!
            holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_facebook_logo"));
        }
        else if (list.get(position).getType().equals("twitter")) {
            // twitter icon!
            holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_twitter_logo"));
        }
        else if (list.get(position).getType().equals("google")) {
            // google icon!
            holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_google_logo"));
        }
        else if (list.get(position).getType().equals("other")) {
            // no icon!
            holder.imageType.setBackgroundColor(Color.WHITE);
        }
        else {
            holder.imageType.setBackgroundColor(Color.WHITE);
        }


        // Listeners are set anew on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the row position under "selIndex" with what POPU_SELECT_ITEM; the receiver
                // must read that same key.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex", position);
                msg.setData(bundle);
                msg.what = GaeaLoginCenterTwice.POPU_SELECT_ITEM;
                handler.sendMessage(msg);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Puts the position under "delIndex" with what POPU_DELETE_ITEM; the adapter's
                // list is left unchanged here, so removing the entry is up to the handler's owner.
                bundle.putInt("delIndex", position);
                msg.setData(bundle);
                msg.what = GaeaLoginCenterTwice.POPU_DELETE_ITEM;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
