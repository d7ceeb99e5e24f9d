/*
 * Builds image URLs and loads images. It adds the https scheme and size or quality query
 * parameters to URL stubs, picks the static host from the store token's QC flag, turns drawables
 * into bitmaps, and passes URLs or resource ids to Picasso. Widths relative to the screen come
 * from ConfigUtils.getWindowDisplaySize. Team logos are found by building a drawable name and
 * looking it up in the app's resources.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageUtils {

  private static final String TAG = "ImageUtils";

  /**
   * These are fractions of the screen width: a quarter for thumbnails and a half for
   * getHalfWidthOfScreenInPixels.
   */
  private static final double IMAGE_SCALE_FOR_THUMBNAIL = 0.25;
  private static final double HALF_WIDTH_OF_SCREEN_SCALE_RATIO = .5;

  private static final String DALBENEX_TEAM_LOGO = "dalbenex_team_logo";
  private static final String DRAWABLE = "drawable";
  private static final String CBAS_STATIC_QC = "https://latest-iris.qc.frgcloud.com";
  private static final String CBAS_STATIC = "https://cbas-static.frgsites.com";
  private static final String HEIGHT_PARAM_KEY = "h=";
  private static final String WIDTH_PARAM_KEY = "w=";
  private static final String QUALITY_KEY = "q=";
  private static final String HTTPS = "https:";

  public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

  /**
   * This is the side length in pixels of the bitmap drawn from a ColorDrawable. A solid color
   * fills any size, so a 2x2 bitmap is enough.
   */
  public static final int COLOR_DRAWABLE_DIMENSION = 2;
  /**
   * Resources.getIdentifier returns 0 when no resource matches, and loadImageInto treats 0 the
   * same as a null resource id.
   */
  private static final int NO_RES_ID = 0;

  private static final String STATIC_QUALITY_VALUE = "80";

  public static final float HERO_BANNER_4_X_9_RATIO = 4f / 9f;
  private ImageUtils() {
    //hide constructor
  }

  @Nullable
  public static String getImageUrlWithHeightAndWidth(@Nullable String url, int height, int width) {
    if (url == null) {
      return null;
    }

    StringBuilder sb = new StringBuilder(HTTPS).append(url);

    // A stub that already has a query string gets its new parameters joined with & rather than
    // opening a second query with ?.
    String urlSeparator = url.contains(Literals.QUESTION_MARK) ? Literals.AMPERSAND : Literals.QUESTION_MARK;
    if (height > 0 || width > 0) {
      sb.append(urlSeparator)
          .append(HEIGHT_PARAM_KEY).append(height)
          .append(Literals.AMPERSAND)
          .append(WIDTH_PARAM_KEY).append(width);
    }

    // The quality parameter is always added. It follows the size pair with &, or, when there is no
    // size pair, it opens the parameters with the chosen separator.
    sb.append(height > 0 || width > 0 ? Literals.AMPERSAND : urlSeparator).append(QUALITY_KEY).append(STATIC_QUALITY_VALUE);
    return sb.toString();
  }

  /**
   * Prefixes https: unconditionally, without the validity check that addProtocolToUrlStub makes.
   */
  public static String getImageUrl(String url) {
    return HTTPS + url;
  }

  public static float convertDpToPixel(float dp, Context context) {
    if (context == null) {
      FanLog.e(TAG, "Unable to convert dps to pixels - null context");
      return 0;
    }
    // Scales by densityDpi over the 160 dpi baseline, so 16 dp on a 480 dpi screen gives 16 * 3 =
    // 48 px.
    return dp * (((float) context.getResources().getDisplayMetrics().densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
  }

  public static String getStaticImageUrl(String resourceUrl) {
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();
    // The store token's QC flag decides which static host goes in front of the relative resource
    // path.
    if (dataManager.isQc()) {
      return CBAS_STATIC_QC + resourceUrl;
    } else {
      return CBAS_STATIC + resourceUrl;
    }
  }

  /**
   * A BitmapDrawable returns its bitmap without any drawing. Color and vector drawables are drawn
   * onto a new ARGB_8888 bitmap. Any other type, a null input, or running out of memory gives
   * null.
   */
  public static Bitmap getBitmapFromDrawable(Drawable drawable) {
    if (drawable == null) {
      return null;
    } else if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    try {
      Bitmap bitmap;

      if (drawable instanceof ColorDrawable) {
        bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION, BITMAP_CONFIG);
      } else if (drawable instanceof VectorDrawable
          || drawable instanceof VectorDrawableCompat) {
        // Vector drawables are rendered at their intrinsic pixel size.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
      } else {
        FanLog.e(TAG, "Unable to get bitmap from drawable - unexpected drawable type encountered");
        return null;
      }

      Canvas canvas = new Canvas(bitmap);
      // Bounds are set to the canvas because a drawable draws only within its bounds, which could
      // otherwise be empty or a different size.
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);

      return bitmap;
    } catch (OutOfMemoryError oom) {
      FanLog.e(TAG, "Out of memory when getting bitmap from drawable");
    }

    return null;
  }

  /*
  Prepends the https protocol when the url is not already a valid url
   */
  public static String addProtocolToUrlStub(String stubImageUrl) {
    return URLUtil.isValidUrl(stubImageUrl) ? stubImageUrl : HTTPS + stubImageUrl;
  }

  public static void loadImageInto(String imageUrl, ImageView imageView) {
    loadImageInto(imageUrl, null, imageView);
  }

  public static void loadImageInto(String imageUrl, @DrawableRes @Nullable Integer resourceId, ImageView imageView) {
    // Shows the SDK placeholder icon while the image loads.
    loadImageInto(imageUrl, resourceId, R.drawable.dalbenex_icon_placeholder, imageView);
  }

  public static void loadImageInto(String imageUrl,
                                   @DrawableRes @Nullable Integer resourceId,
                                   @DrawableRes @Nullable Integer placeholder,
                                   ImageView imageView) {
    if (imageView == null) {
      FanLog.e(TAG, "attempted to load an image into a null imageView");
      return;
    } else if (imageView.getContext() == null) {
      FanLog.e(TAG, "attempted to load an image into an imageView with no context");
      return;
    }

    RequestCreator creator;
    // A non-null, non-zero resource id takes priority over the URL. Otherwise the URL gets a
    // scheme if it needs one and is loaded.
    if (resourceId != null && !resourceId.equals(NO_RES_ID)) {
      creator = Picasso.get().load(resourceId);
    } else {
      creator = Picasso.get().load(addProtocolToUrlStub(imageUrl));
    }

    // A null placeholder can only come through the four-argument overload, and it means nothing is
    // shown while loading.
    if (placeholder == null) {
      creator.into(imageView);
    } else {
      creator.placeholder(placeholder).into(imageView);
    }
  }

  /*
  This is a utility function that makes sure that we do not change any cached items when we're changing the color of a view
  */
  public static void safeSetColorFilter(Drawable loginDrawable, int colorResource, PorterDuff.Mode filterMode) {
    // mutate() gives this drawable its own state, so the color filter does not spread to other
    // drawables from the same resource that share cached state.
    loginDrawable.mutate();
    loginDrawable.setColorFilter(colorResource, filterMode);
  }

  public static int getScaledWidthOfScreenInPixels(Context context, double scaleRatio) {
    // The cast truncates toward zero, so a 1080-pixel-wide screen gives 270 for thumbnails and 540
    // for half width. With a null context, ConfigUtils keeps its last measured size, which starts
    // at 0 by 0.
    return (int) (ConfigUtils.getWindowDisplaySize(context).x * scaleRatio);
  }

  public static int getHalfWidthOfScreenInPixels(Context context) {
    return getScaledWidthOfScreenInPixels(context, HALF_WIDTH_OF_SCREEN_SCALE_RATIO);
  }

  public static int getImageWidthForThumbnailInPixels(Context context) {
    return getScaledWidthOfScreenInPixels(context, IMAGE_SCALE_FOR_THUMBNAIL);
  }

  /**
   * Builds a name like "dalbenex_team_logo_nfl_new_england_patriots". In the team name, spaces,
   * dots and ampersands become underscores, so "St. Louis" becomes "st__louis". Returns null when
   * no such drawable exists; null arguments throw.
   */
  @Nullable
  public static Integer getTeamLogoResIdFromResources(String leagueName, String teamName) {
    Context context = DalbenexContextManager.getApplicationContext();

    // Both names are lowercased, but only spaces are replaced in the league name.
    String drawableResource = new StringBuilder(DALBENEX_TEAM_LOGO)
        .append(Literals.UNDERSCORE)
        .append(leagueName.toLowerCase().replace(Literals.SPACE, Literals.UNDERSCORE))
        .append(Literals.UNDERSCORE)
        .append(teamName.toLowerCase().replace(Literals.SPACE, Literals.UNDERSCORE).replace(Literals.DOT, Literals.UNDERSCORE).replace(Literals.AMPERSAND, Literals.UNDERSCORE))
        .toString();
    // The name is looked up among drawables of the application's own package, so only logos in
    // that package's resources are found.
    int teamImageId = context.getResources().getIdentifier(drawableResource,
        DRAWABLE,
        context.getPackageName());

    return teamImageId == NO_RES_ID ? null : teamImageId;
  }

  /**
   * Merge the concerned drawable into the text. If target not exit in text, return null.
   *
   * @param inputStr text to be merged
   * @param target   the concerned target string in the text to be merged by drawable
   * @param drawable the drawable to merge into the text
   * @return a SpannableString to indicate merge the drawable into the text, or null if the target not exit in the text(even if
   * converted failed)
   */
  @Nullable
  public static SpannableString addDrawableIntoText(@NonNull String inputStr, @NonNull String target, @NonNull Drawable drawable) {
    SpannableString spannableStr = new SpannableString(inputStr);
    // Bounds are set to the intrinsic size so the ImageSpan draws the drawable at its natural
    // size. This changes the bounds of the drawable passed in.
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    ImageSpan is = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    String temp = spannableStr.toString();
    // Only the first occurrence of target is replaced by the image. For example, target "[icon]"
    // in "Pay with [icon]" spans from 9 to 15, and with SPAN_INCLUSIVE_EXCLUSIVE, text inserted at
    // 9 grows the span while text inserted at 15 does not.
    int start = temp.indexOf(target);
    int end;

    if (start < 0) {
      return null;
    } else {
      end = temp.indexOf(target) + target.length();
      spannableStr.setSpan(is, temp.indexOf(target), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    return spannableStr;
  }

}
