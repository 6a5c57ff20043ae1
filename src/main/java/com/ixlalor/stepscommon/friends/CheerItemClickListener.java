package com.ixlalor.stepscommon.friends;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;

import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.JsonRecord;

import java.io.ByteArrayOutputStream;

/**
 * Sends the tapped cheer image to the friend as a message in the "cheer" category.
 */
final class CheerItemClickListener implements AdapterView.OnItemClickListener {
    final CheersGridView gridView;
    private final CheersGridAdapter adapter;
    private final JsonRecord friend;

    CheerItemClickListener(CheersGridView gridView, CheersGridAdapter adapter, JsonRecord friend) {
        super();
        this.gridView = gridView;
        this.adapter = adapter;
        this.friend = friend;
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Bitmap bitmap = adapter.getCheerBitmap(position);

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        // Base64.DEFAULT wraps lines every 76 characters, so the image string contains newlines.
        String ec = Base64.encodeToString(b, Base64.DEFAULT);

        JsonRecord body;

        body = new JsonRecord();
        body.putString("recipient", friend.getString("id", ""));
        body.putString("image", ec);
        body.putString("category", "cheer");

        ApiRequest request = new ApiRequest("https://cloud.example/messages/send", body);
        // gridView is the activity that CheerRequester finishes after a successful send.
        new CheerRequester(gridView, friend).execute(request);
    }
}
