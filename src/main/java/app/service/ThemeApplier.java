/*
 * Holds the app's theme colours, strings and drawables and uses them to tint buttons, checkboxes
 * and toggles. loadTheme reads a JSON theme cached under "keyTheme". If theming is enabled and
 * nothing is cached, it fetches a theme through themeService's api client, caches it, applies
 * strings and colours, then loads images before notifying its listener. Images load one slot at a
 * time on a background executor, each finished load starting the next. reloadTheme applies
 * whatever is cached, or the defaults, and clear drops the cache and images before reloading. The
 * style methods read the colour fields, so until applyColors has run they see zeros.
 */
package app.service;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import app.common.AppConfig;
import app.common.BackgroundExecutor;
import app.common.ConfigReader;
import app.common.DrawableTintUtils;

import androidx.core.content.ContextCompat;
import util.JsonUtils;
import prefs.KeyValueStore;
import prefs.PreferenceStore;
import app.images.BitmapLoadListener;
import app.images.ImageCacheEditor;
import app.images.ImageLoadRequest;
import app.images.ImageLoadTask;
import app.api.ApiCallback;
import app.api.ApiError;

import com.talvolia.datamodel.Theme;
import com.talvolia.datamodel.ThemeBEO;

import gov.ca.dmv.testbuddy.R;

public class ThemeApplier implements AppService {

    public Context context;
    public AuthService themeService;
    public Resources resources;
    public KeyValueStore preferences;

    /**
     * Neutral palette, always read from colour resources at the end of applyColors.
     */
    public int clearColor;
    public int whiteColor;
    public int grayColor;
    public int lightGrayColor;
    public int darkGrayColor;
    public int blackColor;

    /**
     * Theme colours. applyColors sets each from the theme's colour string when it is non-empty and
     * otherwise from a resource default.
     */
    public int primaryColor;
    public int secondaryColor;
    public int accent1Color;
    /**
     * Pressed shade of accent1Color, derived by shiftBrightness.
     */
    public int accent1Variant;
    public int accent3Color;

    /**
     * Landing button colour. A value equal to clearColor makes styleLandingButton keep the
     * drawable untinted.
     */
    public int landingColor;
    public int landingVariant;
    /**
     * Tab bar icon and title colours: the selected tab in the primary colour, the others gray.
     */
    public int tabSelectedColor;
    public int tabNormalColor;

    /**
     * Image cache shared by every ImageLoadTask. It is flushed after all three brand images have
     * loaded and cleared by clear().
     */
    public ImageCacheEditor loadingController;

    /**
     * Start as resource drawables in loadImages and are replaced as brand images arrive, so
     * readers may see the default first.
     */
    public Drawable logo;
    public Drawable landingLogo;
    public Drawable landingBackground;
    /**
     * Filled by applyStrings from the theme or from resource and config defaults.
     */
    public String appName;
    public String termsOfServiceUrl;
    public String privacyPolicyUrl;
    public String supportEmail;

    /**
     * Chooses which theme URL loadBrandImage fetches and which drawable field receives the result.
     */
    public enum ThemeImageSlot {
        LOGO,
        LOGO_BACKGROUND,
        BACKGROUND
    }

    /**
     * Notified when loadTheme has finished, including when nothing is fetched or the fetch fails.
     */
    public interface ThemeLoadListener {
        void onComplete();
    }

    public interface ThemeDoneListener {
        void onDone();
    }

    /**
     * ColorStateList uses the first state set that matches. Pressed is listed before enabled
     * because a pressed button is also enabled. Text contrasts with the accent: a dark
     * accent1Color gives white enabled text and dark gray pressed text, a light one gives black
     * and light gray. Disabled buttons get gray text on a light gray background.
     */
    public Button styleButton(Button button) {
        boolean isDarkAccent = isDark(accent1Color);
        // Creates a ColorStateList with the given colors.
        ColorStateList fgTextColor = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}, // pressed
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{} // default
                },
                new int[]{ // components must match the above states exactly
                        isDarkAccent ? darkGrayColor : lightGrayColor,
                        isDarkAccent ? whiteColor : blackColor,
                        grayColor
                }
        );
        button.setTextColor(fgTextColor);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_background);
        ColorStateList bgListDrawables = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}, // pressed
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{} // default
                },
                new int[]{ // components must match the above states exactly
                        accent1Variant,
                        accent1Color,
                        lightGrayColor
                }
        );
        // The background pressed state uses accent1Variant, so the pressed shade tracks the theme
        // accent.
        Drawable drawableList = DrawableTintUtils.tintDrawableWithList(drawable, bgListDrawables);
        button.setBackground(drawableList);
        return button;
    }

    /**
     * Here the enabled entry comes first, so an enabled button shows white text even while
     * pressed. Light gray applies only to buttons that are not enabled.
     */
    public Button styleLandingButton(Button button) {
        // Creates a ColorStateList with the given colors.
        ColorStateList fgTextColor = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{android.R.attr.state_pressed}, // pressed
                        new int[]{} // default
                },
                new int[]{ // components must match the above states exactly
                        whiteColor,
                        lightGrayColor,
                        lightGrayColor
                }
        );
        button.setTextColor(fgTextColor);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_landing_background);
        Drawable drawableList;
        // A clear landing colour leaves the resource's own colours in place instead of tinting the
        // drawable transparent.
        if (landingColor != clearColor) {
            ColorStateList bgListDrawables = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed}, // pressed
                            new int[]{} // default
                    },
                    new int[]{ // components must match the above states exactly
                            landingVariant,
                            landingColor
                    }
            );
            drawableList = DrawableTintUtils.tintDrawableWithList(drawable, bgListDrawables);
        } else {
            drawableList = drawable;
        }
        button.setBackground(drawableList);
        return button;
    }

    /**
     * Static, so it is shared by every instance. It starts true and flips on the first
     * styleCheckBox call in the process.
     */
    public static boolean checkboxGuard = true;

    public CheckBox styleCheckBox(CheckBox checkBox) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.checkbox_background);
        // Both entries are accent1Color, so the checkbox tint is the same whether it is enabled or
        // not.
        ColorStateList bgListDrawables = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{} // default background
                },
                new int[]{ // components must match the above states exactly
                        accent1Color, accent1Color
                }
        );
        Drawable drawableList = DrawableTintUtils.tintDrawableWithList(drawable, bgListDrawables);
        checkBox.setButtonDrawable(drawableList);
        // The repeat happens once per process, not once per checkbox or per instance.
        if (checkboxGuard) {
            // On the very first call the style is applied a second time.
            checkboxGuard = false;
            checkBox = styleCheckBox(checkBox);
        }
        return checkBox;
    }

    /**
     * Selected toggles take accent3Color and all others take gray. The tint follows the state, so
     * callers set selection on the view rather than restyling it.
     */
    public ImageButton styleToggleButton(ImageButton imageButton) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.toggle_background);
        ColorStateList bgListDrawables = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected}, // selected
                        new int[]{} // default
                },
                new int[]{ // components must match the above states exactly
                        accent3Color,
                        grayColor
                }
        );
        Drawable drawableList = DrawableTintUtils.tintDrawableWithList(drawable, bgListDrawables);
        imageButton.setBackground(drawableList);
        return imageButton;
    }

    /**
     * Restyles a toggle after its selected state changed (accent3Color when selected, gray
     * otherwise), as styleToggleButton does.
     */
    public ImageButton applyToggleStyle(ImageButton imageButton) {
        return styleToggleButton(imageButton);
    }

    /**
     * Moves the HSV value (brightness) away from the middle. Dark colours are scaled by 1.2 and
     * capped at 1.0, and light ones by 0.8. For example, a value of 0.40 becomes 0.48 and a value
     * of 0.90 becomes 0.72. Hue and saturation are unchanged.
     */
    public final int shiftBrightness(int color) {
        float[] hsv = new float[3];
        int result;
        if (isDark(color)) {
            Color.colorToHSV(color, hsv);
            hsv[2] = hsv[2] * 1.2f;
            hsv[2] = Math.min(hsv[2], 1.0f);
            result = Color.HSVToColor(hsv);
        } else {
            Color.colorToHSV(color, hsv);
            hsv[2] = hsv[2] * 0.8f;
            result = Color.HSVToColor(hsv);
        }
        return result;
    }

    /**
     * Uses only the HSV value, which is the largest RGB channel over 255. Pure blue #0000FF has a
     * value of 1.0, so it counts as light, while #404040 at about 0.25 counts as dark.
     */
    public final boolean isDark(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return (hsv[2] < 0.5f);
    }

    /**
     * Loads the image for one slot and then calls done. After a failed load the field keeps its
     * current drawable.
     */
    public void loadBrandImage(final Theme theme, final ThemeImageSlot slot, final ThemeDoneListener done) {
        String url = null;
        switch (slot) {
            case LOGO:
                url = theme.getLogoURL();
                break;
            case LOGO_BACKGROUND:
                url = theme.getLandingLogoURL();
                break;
            case BACKGROUND:
                url = theme.getLandingURL();
                break;
        }
        // The load runs on BackgroundExecutor, so the field is assigned and done is called from
        // the task's callback, not before this method returns.
        if (url != null) {
            ImageLoadTask task = new ImageLoadTask(resources, loadingController,
                    new BitmapLoadListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
                            switch (slot) {
                                case LOGO:
                                    logo = bitmapDrawable;
                                    break;
                                case LOGO_BACKGROUND:
                                    landingLogo = bitmapDrawable;
                                    break;
                                case BACKGROUND:
                                    landingBackground = bitmapDrawable;
                                    break;
                            }
                            if (done != null) {
                                done.onDone();
                            }
                        }

                        @Override
                        public void onBitmapError(String url) {
                            if (done != null) {
                                done.onDone();
                            }
                        }
                    });
            ImageLoadRequest request = new ImageLoadRequest(task, url);
            BackgroundExecutor.execute(request);
        } else {
            // With no URL for the slot, done runs at once on the caller's thread and the current
            // drawable stays.
            done.onDone();
        }
    }

    /**
     * Only fetches a theme when none is cached. A cached theme is not reapplied here; reloadTheme
     * does that.
     */
    public void loadTheme(final ThemeLoadListener listener) {
        String json = ((PreferenceStore) preferences).preferences.getString("keyTheme", null);
        Theme theme = (Theme) JsonUtils.fromJson(json, Theme.class);
        // Fetching requires theming to be enabled in AppConfig and an empty "keyTheme". Otherwise
        // the listener is told at once.
        if (AppConfig.isThemeEnabled(context) && theme == null) {
            themeService.apiClient.fetchTheme(new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    ThemeBEO themeBeo = (ThemeBEO) result;
                    if (themeBeo != null) {
                        Theme apiTheme = themeBeo.getTheme();
                        if (apiTheme != null) {
                            ((PreferenceStore) preferences).putObject("keyTheme", themeBeo.getTheme());
                            // Strings and colours are applied synchronously. The listener is held
                            // back until the image chain has reported done.
                            applyStrings(apiTheme);
                            applyColors(apiTheme);
                            loadImages(apiTheme, new ThemeDoneListener() {
                                @Override
                                public void onDone() {
                                    if (listener != null) {
                                        listener.onComplete();
                                    }
                                }
                            });
                            // Returning here stops the fallthrough below from calling onComplete a
                            // second time.
                            return;
                        }
                    }
                    // A missing result or theme completes without applying anything, so the fields
                    // keep their previous values.
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onError(ApiError apiError) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        } else {
            listener.onComplete();
        }
    }

    /**
     * A null theme, or any empty colour string, falls back to that colour's resource default. A
     * malformed non-empty string makes Color.parseColor throw IllegalArgumentException.
     */
    public final void applyColors(Theme apiTheme) {
        String landingColorString = null;
        String primaryColorString = null;
        String secondaryColorString = null;
        String accent1ColorString = null;
        String accent2ColorString = null;
        String accent3ColorString = null;
        if (apiTheme != null) {
            primaryColorString = apiTheme.getPrimaryColor();
            secondaryColorString = apiTheme.getSecondaryColor();
            accent1ColorString = apiTheme.getAccent1Color();
            accent2ColorString = apiTheme.getAccent2Color();
            accent3ColorString = apiTheme.getAccent3Color();
            landingColorString = apiTheme.getLandingColor();
        }

        if (primaryColorString != null && primaryColorString.length() > 0) {
            primaryColor = Color.parseColor(primaryColorString);
        } else {
            primaryColor = ContextCompat.getColor(context, R.color.primary1);
        }

        if (secondaryColorString != null && secondaryColorString.length() > 0) {
            secondaryColor = Color.parseColor(secondaryColorString);
        } else {
            secondaryColor = ContextCompat.getColor(context, R.color.secondary1);
        }

        if (accent1ColorString != null && accent1ColorString.length() > 0) {
            accent1Color = Color.parseColor(accent1ColorString);
        } else {
            accent1Color = ContextCompat.getColor(context, R.color.accent1);
        }

        if (accent2ColorString != null && accent2ColorString.length() > 0) {
            Color.parseColor(accent2ColorString);
        } else {
            ContextCompat.getColor(context, R.color.accent2);
        }

        if (accent3ColorString != null && accent3ColorString.length() > 0) {
            accent3Color = Color.parseColor(accent3ColorString);
        } else {
            accent3Color = ContextCompat.getColor(context, R.color.accent3);
        }

        if (landingColorString != null && landingColorString.length() > 0) {
            landingColor = Color.parseColor(landingColorString);
        } else {
            landingColor = ContextCompat.getColor(context, R.color.landingColor);
        }
        // Derived only after accent1Color and landingColor have their final values, so the
        // variants always match the current theme.
        accent1Variant = shiftBrightness(accent1Color);
        landingVariant = shiftBrightness(landingColor);

        clearColor = ContextCompat.getColor(context, R.color.clear);
        whiteColor = ContextCompat.getColor(context, R.color.white);
        grayColor = ContextCompat.getColor(context, R.color.gray);
        lightGrayColor = ContextCompat.getColor(context, R.color.light_gray);
        darkGrayColor = ContextCompat.getColor(context, R.color.dark_gray);
        blackColor = ContextCompat.getColor(context, R.color.black);
        // Tab colours follow the primary colour, so they change with each applyColors call.
        tabSelectedColor = primaryColor;
        tabNormalColor = grayColor;
    }

    /**
     * Sets the default images, then loads the theme's logo, landing logo and landing background in turn.
     */
    public final void loadImages(final Theme theme, final ThemeDoneListener done) {
        // Defaults fill only empty slots, so a brand image that is already loaded is kept.
        // clear nulls these first to bring the defaults back.
        if (logo == null) {
            logo = ContextCompat.getDrawable(context, R.drawable.logo);
        }
        if (landingLogo == null) {
            landingLogo = ContextCompat.getDrawable(context, R.drawable.landing_logo);
        }
        if (landingBackground == null) {
            landingBackground = ContextCompat.getDrawable(context, R.drawable.landing_background);
        }

        // With no theme only the defaults are set, and done is not called.
        if (theme == null) {
            return;
        }
        // Loads run strictly one after another: each slot's done callback starts the next, so the
        // slots are filled in the order logo, landing logo, background.
        loadBrandImage(theme, ThemeImageSlot.LOGO, new ThemeDoneListener() {
            @Override
            public void onDone() {
                loadBrandImage(theme, ThemeImageSlot.LOGO_BACKGROUND, new ThemeDoneListener() {
                    @Override
                    public void onDone() {

                        loadBrandImage(theme, ThemeImageSlot.BACKGROUND, new ThemeDoneListener() {
                            @Override
                            public void onDone() {
                                // The cache is flushed only once, after the third slot has
                                // finished, whether its load succeeded or failed.
                                loadingController.flush();
                                if (done != null) {
                                    done.onDone();
                                }
                            }
                        });

                    }
                });
            }
        });

    }

    /**
     * Each string comes from the theme when it is non-empty. Otherwise the app name comes from
     * string resources and the URLs and email from config keys "privacy.url", "tou.url" and
     * "support.email".
     */
    public final void applyStrings(Theme apiTheme) {
        String appNameString = null;
        String privacyPolicyUrlString = null;
        String touUrlString = null;
        String supportEmailString = null;
        if (apiTheme != null) {
            appNameString = apiTheme.getAppName();
            privacyPolicyUrlString = apiTheme.getPrivacyPolicyURL();
            touUrlString = apiTheme.getTermsOfServiceURL();
            supportEmailString = apiTheme.getSupportEmail();
        }
        if (appNameString != null && appNameString.length() > 0) {
            appName = appNameString;
        } else {
            appName = resources.getString(R.string.app_name);
        }
        if (privacyPolicyUrlString != null && privacyPolicyUrlString.length() > 0) {
            privacyPolicyUrl = privacyPolicyUrlString;
        } else {
            privacyPolicyUrl = ConfigReader.getString(context, "privacy.url");
        }
        if (touUrlString != null && touUrlString.length() > 0) {
            termsOfServiceUrl = touUrlString;
        } else {
            termsOfServiceUrl = ConfigReader.getString(context, "tou.url");
        }
        if (supportEmailString != null && supportEmailString.length() > 0) {
            supportEmail = supportEmailString;
        } else {
            supportEmail = ConfigReader.getString(context, "support.email");
        }
    }

    /**
     * Reapplies the cached theme, or the defaults when none is cached. Strings and colours are set
     * before this returns, but images arrive later with no completion callback.
     */
    public final void reloadTheme() {
        Theme theme = (Theme) JsonUtils.fromJson(
                ((PreferenceStore) preferences).preferences.getString("keyTheme", null), Theme.class);
        applyStrings(theme);
        applyColors(theme);
        loadImages(theme, null);
    }

    /**
     * Does nothing unless a theme is cached. Otherwise it clears the image cache and removes
     * "keyTheme". It then nulls the drawables so loadImages refills them from resources. With the
     * key gone, reloadTheme resets every string and colour to its default.
     */
    public void clear() {
        String json = ((PreferenceStore) preferences).preferences.getString("keyTheme", null);
        Theme lastUsedTheme = (Theme) JsonUtils.fromJson(json, Theme.class);
        boolean hadTheme = lastUsedTheme != null;
        if (hadTheme) {
            loadingController.clear();
            ((PreferenceStore) preferences).preferences.edit().remove("keyTheme").apply();

            logo = null;
            landingLogo = null;
            landingBackground = null;
            reloadTheme();
        }
    }

}
