/*
 * Displays a list of Moudle entries as selectable rows. Each row has a name, an image loaded from
 * the entry's image path, a check toggle and a preview button. Selection lives in each entry's
 * isCheck flag, and the position field remembers a checked row so a new click can clear it. Every
 * change triggers a full rebind so the icons follow the flags. The first row drawn also records
 * its height, margins included, for callers of getItemHeight.
 */
package com.renrenia.dayshow.test.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.dayshow.R;
import com.renrenia.dayshow.bean.Moudle;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.test.PreviewActivity;

import java.util.List;

public class RvAdapter extends RecyclerView.Adapter<RvAdapter.ViewHolder> {
    private int itemHeight;
    /**
     * Index of the last row bound while checked, or -1 until a checked row has been bound. The
     * click handler reads it to clear the earlier choice.
     */
    private int position = -1;

    private Context context;
    private List<Moudle> list;
    public RvAdapter(Context context, List<Moudle> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Returns 0 until some row has passed its first pre-draw pass.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.mould_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Moudle moudle = list.get(position);
        if (moudle.isCheck) {
            this.position = position;
            holder.iv_check.setImageResource(R.mipmap.circle_check_ok);
        }else {
            holder.iv_check.setImageResource(R.mipmap.circle_check);
        }
        holder.tv_model.setText(list.get(position).name);
        holder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moudle.isCheck = !moudle.isCheck;
                // Unchecks the earlier choice so at most one entry stays checked. For example,
                // with row 2 checked, clicking row 5 sets row 5 true and row 2 false. Clicking the
                // same row again only toggles that row.
                if (RvAdapter.this.position != -1 && RvAdapter.this.position != position) {
                    list.get(RvAdapter.this.position).isCheck = false;
                }
                // A full rebind is needed because up to two rows changed, and it also refreshes
                // the position field.
                notifyDataSetChanged();
            }
        });

        holder.iv_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Urls.PREVIEW + moudle.id;

                PreviewActivity.actionStart(context, url);
            }
        });

        holder.iv_model.setImageURI(Uri.parse(moudle.image.path));
    }

    /**
     * Scans from the start and returns the first checked index, or -1 when none is checked or the
     * list is empty.
     */
    public int isCheck() {
        for (int i = 0; i < list.size(); i ++) {
            if (list.get(i).isCheck) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_eye;
        public ImageView iv_check;
        public SimpleDraweeView iv_model;
        public TextView tv_model;

        public ViewHolder(final View itemView) {
            super(itemView);
            // itemHeight is an adapter field shared by every holder, so the first row that
            // measures sets it for all. For example, a measured height of 200 px with margins of
            // 10 and 10 gives 220.
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (itemHeight == 0) {
                        // full item height including vertical margins, measured once
                        itemHeight = itemView.getMeasuredHeight() + ((ViewGroup.MarginLayoutParams)itemView.getLayoutParams()).topMargin
                                + ((ViewGroup.MarginLayoutParams)itemView.getLayoutParams()).bottomMargin;
                    }
                    // The listener removes itself, so it runs once per holder. The rebind then
                    // lets rows be laid out once the height is known, and returning true lets this
                    // draw go ahead.
                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                    notifyDataSetChanged();
                    return true;
                }
            });

            iv_eye = (ImageView) itemView.findViewById(R.id.iv_eye);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            iv_model = (SimpleDraweeView) itemView.findViewById(R.id.iv_model);
            tv_model = (TextView) itemView.findViewById(R.id.tv_model);
        }
    }
}
