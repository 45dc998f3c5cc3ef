// Stand-in for the ijkplayer wrapper's OnShowThumbnailListener: asks the caller to fill the thumbnail view.
package com.dou361.ijkplayer.listener;

import android.widget.ImageView;

public interface OnShowThumbnailListener {
    void onShowThumbnail(ImageView ivThumbnail);
}
