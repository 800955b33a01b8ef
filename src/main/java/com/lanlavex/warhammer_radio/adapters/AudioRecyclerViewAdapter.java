package com.lanlavex.warhammer_radio.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.interfaces.IListClickListener;
import com.lanlavex.warhammer_radio.models.AudioSound;
import com.lanlavex.warhammer_radio.models.PlayerAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер для вывода списка музыкальных композиций
 *
 */
public class AudioRecyclerViewAdapter extends RecyclerView.Adapter<AudioRecyclerViewAdapter.RecyclerViewHolders> {
    private Context mContext; // контекст, необходим для получения ресурсов
    /**
     * The caller's list itself, not a copy. Rows show changes only after notifyItemChanged.
     */
    private List<AudioSound> mSounds = new ArrayList<>(); // список объектов треков

    private IListClickListener mOnClickPlayListener;
    private IListClickListener mOnClickSaveListener;

    // класс выбранного элемента в списке
    public class RecyclerViewHolders  extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgPlay;
        public ImageView imgSave;
        public TextView txtTitle;
        public TextView txtAuthor;

        public RecyclerViewHolders (final View itemView) {
            super(itemView);

            imgPlay = itemView.findViewById(R.id.img_play);
            imgSave = itemView.findViewById(R.id.img_save);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtAuthor = itemView.findViewById(R.id.txt_author);

            imgPlay.setOnClickListener(this);
            imgSave.setOnClickListener(this);
        }

        /**
         * Returns null for ACTION_NONE and for unknown codes; onBindViewHolder then shows the plain
         * play icon. For a started or resumed sound the drawable is cast to AnimationDrawable and
         * started, so that resource must stay an animation list.
         */
        public Drawable getDrawableByAction(Context context, int action) {
            Drawable drawable = null;

            switch (action) {
                case PlayerAction.ACTION_START_SOUND:
                case PlayerAction.ACTION_ON_RESUME:
                    AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                    animationDrawable.start();
                    drawable = animationDrawable;
                    break;
                case PlayerAction.ACTION_STOP_SOUND:
                case PlayerAction.ACTION_ON_STOP:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_black_48dp);
                    break;
                case PlayerAction.ACTION_NONE:
                    break;
                case PlayerAction.ACTION_ON_PAUSE:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_equalizer1_white_36dp);
                    break;
            }

            return drawable;
        }

        // клик по кнопкам воспроизведения и сохранения
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();

            switch (view.getId()) {
                case R.id.img_play:
                    // Listeners are optional. A click does nothing until one is set.
                    if (mOnClickPlayListener != null) mOnClickPlayListener.onClick(position);
                    break;
                case R.id.img_save:
                    if (mOnClickSaveListener != null) mOnClickSaveListener.onClick(position);
                    break;
            }
        }
    }

    public AudioRecyclerViewAdapter(Context context, List<AudioSound> sounds) {
        this.mContext = context;
        this.mSounds = sounds;
    }

    public void setOnClickPlayListener(IListClickListener listener) {
        this.mOnClickPlayListener = listener;
    }

    public void setOnClickSaveListener(IListClickListener listener) {
        this.mOnClickSaveListener = listener;
    }

    /**
     * The row whose url matches gets the action, and every other row with an action is reset to
     * ACTION_NONE. Only changed rows are notified, except the matching row, which is always
     * notified. A null url matches nothing and clears all rows.
     */
    public void refreshBlockOverlay(final String url, final int action, boolean isPlaying, boolean isPaused) {
        // удаляем оверлей играющего в RecyclerView, если он не совпадает с последним проигрываемым из музыкального сервиса
        for (int i = 0; i < mSounds.size(); i++) {
            if (mSounds.get(i).url.equals(url)) {
                mSounds.get(i).action = action;
                notifyItemChanged(i);
            } else if (mSounds.get(i).action != PlayerAction.ACTION_NONE) {
                mSounds.get(i).action = PlayerAction.ACTION_NONE;
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Only rebinds the row, so the save icon is recomputed from isSaved().
     */
    public void refreshBlockOverlay(int position) {
        notifyItemChanged(position);
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sound, viewGroup, false);
        return new RecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        AudioSound audioSound = mSounds.get(position);

        Drawable overlayedDrawable = holder.getDrawableByAction(mContext, audioSound.action);

        holder.txtTitle.setText(audioSound.title);
        holder.txtAuthor.setText(audioSound.artist);
        // The icon reflects the file state at bind time: delete when saved, download otherwise.
        holder.imgSave.setImageDrawable(mContext.getResources().getDrawable(audioSound.isSaved() ? R.drawable.ic_delete_black_48dp : R.drawable.ic_file_download_black_48dp));
        holder.imgPlay.setImageDrawable(overlayedDrawable == null ? mContext.getResources().getDrawable(R.drawable.ic_play_arrow_black_48dp) : overlayedDrawable);
    }

    @Override
    public int getItemCount() {
        return this.mSounds.size();
    }
}
