/*
 * Shows one picture with zoom support and, when the picture carries teacher voice notes, a badge
 * with how many there are. The PicAndVoiceItem comes from the fragment arguments in initArgs, and
 * initViews reads it, so initArgs must run first.
 */
package edu.evbetra.parents.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.parents.utils.ParentsUtils;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 图片查看
 */
public class PictureFragment extends BaseFragment2 {
    private PicAndVoiceItem picture;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        // Reads getArguments() rather than the bundle parameter, using the "FORWARD_DATA" key.
        picture = (PicAndVoiceItem) getArguments().getSerializable("FORWARD_DATA");
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void initViews() {
        PhotoDraweeView pv = (PhotoDraweeView) rootView.findViewById(R.id.sdv_pic);
        // With a null img the drawee view is left without a photo.
        if(picture.img != null){
            pv.setPhotoUri(Uri.parse(picture.img));
        }
        TextView voiceCount = (TextView) rootView.findViewById(R.id.tv_voice_count);
        // The badge is hidden when the voice list is null or empty; otherwise it shows the list
        // size, e.g. 3 entries give "3".
        if(ParentsUtils.isCollectionEmpty(picture.teachervoice)) {
            voiceCount.setVisibility(View.GONE);
        }else {
            voiceCount.setVisibility(View.VISIBLE);
            voiceCount.setText(picture.teachervoice.size() + "");
        }
    }

    @Override
    protected void loadData() {

    }
}
