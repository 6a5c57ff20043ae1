/*
 * Sends the tapped cheer image to the friend. The grid position picks a bitmap from the adapter,
 * which is PNG-encoded, Base64-encoded and posted in a message body through CheerRequester.
 */
package com.ixlalor.stepscommon.friends;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;

import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.JsonRecord;

import java.io.ByteArrayOutputStream;

final class CheerItemClickListener implements AdapterView.OnItemClickListener {
    final CheersGridView activity;
    private final CheersGridAdapter adapter;
    private final JsonRecord friend;

    CheerItemClickListener(CheersGridView activity, CheersGridAdapter adapter, JsonRecord friend) {
        super();
        this.activity = activity;
        this.adapter = adapter;
        this.friend = friend;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bitmap bitmap = adapter.getCheerBitmap(position);

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the bytes hold the bitmap at
        // the unscaled size the adapter decoded.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] imageBytes = byteArrayBitmapStream.toByteArray();
        // Base64.DEFAULT wraps its output with line breaks, so the image string spans several
        // lines.
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        JsonRecord body = new JsonRecord();
        body.putString("recipient", friend.getString("id", ""));
        body.putString("image", encodedImage);
        // The body carries three fields: the friend's id as recipient, the encoded image, and the
        // fixed category "cheer".
        body.putString("category", "cheer");

        ApiRequest request = new ApiRequest("https://cloud.example/messages/send", body);
        // CheerRequester finishes the activity after a successful send.
        new CheerRequester(activity, friend).execute(request);
    }
}
