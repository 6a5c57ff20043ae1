package com.ixlalor.stepscommon.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.JsonRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A preference that shows the avatars of up to five recommended users.
 */
public final class RecommendationPreference extends Preference {
  protected Context context;
  protected Bitmap[] avatars;

  /**
   * @param c The given context.
   */
  public RecommendationPreference(final Context c) {
    super(c, null, 0);
    avatars = new Bitmap[5];
    setLayoutResource(R.layout.preference_recommendation);
    context = c;
  }

  /**
   * Pick up to five avatars of recommended users who are not friends yet, using the
   * recommendations from the local cache.
   *
   * @param model The friends model.
   */
  public void updateRecommendations(final FriendsModel model) {

    List<JsonRecord> recommendations = model
        .recommendationsCache
        .getAllObjects();

    // With no recommendations, avatars becomes null, so onBindView sets no images.
    if (recommendations == null || recommendations.isEmpty()) {
      avatars = null;
      notifyChanged();
      return;
    }

    int n = 0;
    List<Bitmap> candidates = new ArrayList<Bitmap>();

    for (JsonRecord recommendation : recommendations) {
      /* Make sure the recommendation is never an existing friend */
      if (model.isFriend(recommendation)) {
        // Existing friends are skipped, so only users not yet friends are shown.
        continue;
      }

      Bitmap icon = model.loadAvatar(recommendation);
      if (icon != null) {
        candidates.add(icon);
        ++n;
      }
    }

    if (avatars == null) {
      // Re-created after a run with no recommendations set it to null.
      avatars = new Bitmap[5];
    }

    if (n == 0) {
      // With no usable candidate, only slot 0 gets the default person icon; the rest are null.
      avatars = new Bitmap[5];
      avatars[0] = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.person);
    } else if (n < 5) {
      // With fewer than five candidates, they fill the first slots in order and the rest are null.
      // For example, 3 candidates fill slots 0 to 2, and slots 3 and 4 are null.
      avatars =
          candidates.toArray(new Bitmap[5]);
    } else {
      // With five or more candidates, five distinct avatars are picked at random. Each pick is
      // removed and n shrinks, so with n = 8 the bounds are 8, 7, 6, 5, 4.
      for (int i = 0; i < 5; ++i) {
        int index = new Random().nextInt(n);
        avatars[i] = candidates.get(index);
        candidates.remove(index);
        --n;
      }
    }

    notifyChanged();
  }

  @Override
  protected void onBindView(final View view) {
    super.onBindView(view);
    // A missing view or a null slot is skipped, and that view keeps the image it had.
    if (avatars != null) {
      ImageView icon1 = (ImageView) view.findViewById(R.id.icon1);
      ImageView icon2 = (ImageView) view.findViewById(R.id.icon2);
      ImageView icon3 = (ImageView) view.findViewById(R.id.icon3);
      ImageView icon4 = (ImageView) view.findViewById(R.id.icon4);
      ImageView icon5 = (ImageView) view.findViewById(R.id.icon5);
      if (icon1 != null && avatars[0] != null) {
        icon1.setImageBitmap(avatars[0]);
      }
      if (icon2 != null && avatars[1] != null) {
        icon2.setImageBitmap(avatars[1]);
      }
      if (icon3 != null && avatars[2] != null) {
        icon3.setImageBitmap(avatars[2]);
      }
      if (icon4 != null && avatars[3] != null) {
        icon4.setImageBitmap(avatars[3]);
      }
      if (icon5 != null && avatars[4] != null) {
        icon5.setImageBitmap(avatars[4]);
      }
    }

  }
}
