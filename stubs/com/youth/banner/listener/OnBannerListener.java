// Small stand-in for the Banner library's (com.youth.banner) click listener: only what the app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is the index of the clicked image in the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
