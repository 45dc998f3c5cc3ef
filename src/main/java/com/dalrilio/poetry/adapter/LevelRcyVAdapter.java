/*
 * Shows a list of game levels and marks each one as passed, current or locked by comparing its
 * number with the shared hadPassNumber held on HomePageNewActivity.homePageActivity.
 * onBindViewHolder picks the icon and lock for each row and starts an endless up-and-down bob on
 * the current level through setAnim. setAnim keeps that row so clearAnim can stop it later. Taps
 * on a row reach the OnItemClickListener with the row's adapter position, which onBindViewHolder
 * stores as the view tag.
 */
package com.dalrilio.poetry.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrilio.learning.adapter.OnItemClickListener;
import com.dalrilio.learning.bean.GameTypeModel;
import com.dalrilio.poetry.HomePageNewActivity;
import com.syderen.R;

import java.util.List;

public class LevelRcyVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<GameTypeModel> list;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    /**
     * The list is kept as given, so rows track later changes to it once the adapter is notified.
     */
    public LevelRcyVAdapter(List<GameTypeModel> list, Context mContext, OnItemClickListener itemClickListener) {
        this.list = list;
        this.mContext = mContext;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.game_levellist_now_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The adapter itself is the click listener for every row; onClick reads the position back
        // from the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.txt_level.setText("第" + list.get(i).getNumber() + "关");
        // onClick casts this tag to Integer, so it must stay a boxed position.
        viewHolder.itemView.setTag(i);
        // A recycled holder may still bob from the level it showed before; only the current level
        // bobs.
        holder.rl_item.clearAnimation();
        int number = list.get(i).getNumber();
        // With hadPassNumber 3, level 4 is the current level and bobs, levels 1 to 3 show the
        // success icon, and level 5 and up show the lock. With hadPassNumber 0, level 1 is
        // current; the first two branches produce the same look.
        if (HomePageNewActivity.homePageActivity.hadPassNumber == 0 && number == 1) {
            holder.iv_lock.setVisibility(View.GONE);
            holder.iv_level.setImageResource(R.drawable.game_level_passing);
            setAnim(holder.rl_item);
        } else if (HomePageNewActivity.homePageActivity.hadPassNumber + 1 == number) {
            Log.e("yang", "相邻，正在通关" + " hadPassNumber:" + HomePageNewActivity.homePageActivity.hadPassNumber + " number:" + number);
            holder.iv_lock.setVisibility(View.GONE);
            holder.iv_level.setImageResource(R.drawable.game_level_passing);
            setAnim(holder.rl_item);
        } else if (HomePageNewActivity.homePageActivity.hadPassNumber >= number) {
            holder.iv_lock.setVisibility(View.GONE);
            holder.iv_level.setImageResource(R.drawable.game_level_success);
        } else {
            holder.iv_lock.setVisibility(View.VISIBLE);
            holder.iv_level.setImageResource(R.drawable.game_level_not_pass);
        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag, so it is the one set at the last bind of this row.
        itemClickListener.onItemClick(v, (Integer) v.getTag(), 2);
    }


    /**
     * Only txt_level, iv_level, iv_lock and rl_item are looked up from the row layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_title;
        private TextView txt_describe;
        private TextView txt_level;
        private RelativeLayout rl_video;
        private ImageView iv_level;
        private ImageView iv_lock;
        private RelativeLayout rl_item;


        public ViewHolder(View view) {
            super(view);
            txt_level = (TextView) view.findViewById(R.id.txt_level);
            iv_level = (ImageView) view.findViewById(R.id.iv_level);
            iv_lock = (ImageView) view.findViewById(R.id.iv_lock);
            rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
        }
    }

    /**
     * Only the last row passed to setAnim; an earlier row that was animated is no longer reachable
     * here.
     */
    private View rl_item_anim;

    /**
     * Stops only the most recently animated row, and only if setAnim has run at least once.
     */
    public void clearAnim() {
        if (rl_item_anim != null) {
            Log.e("yang", "rl_item_anim != null");
            rl_item_anim.clearAnimation();
        }else {
            Log.e("yang", "rl_item_anim == null");
        }

    }

    public void setAnim(View view) {
        rl_item_anim = view;
        // Moves the view vertically between -7% and +7% of its own height, so a 100 px row swings
        // from 7 px up to 7 px down.
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.07f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.07f);
        mAnimation.setDuration(1000);
        // With REVERSE, each 1000 ms leg plays back and forth until
        // clearAnimation is called.
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        view.setAnimation(mAnimation);
        mAnimation.start();

    }

}
