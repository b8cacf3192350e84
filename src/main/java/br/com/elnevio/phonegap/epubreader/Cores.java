/*
 * Holds the app's fixed colors as static ints plus one pressed-state gradient, all built once when
 * the class loads.
 */
package br.com.elnevio.phonegap.epubreader;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/** Para não perdermos cores criadas, manteremos aqui aquelas utilizadas no APP */
public class Cores {

    /**
     * These four values carry no alpha byte, so read as ARGB ints their alpha is 0, while the
     * HIGHLIGHT_* constants below hold the same RGB with alpha 255 (0xEEE68E against argb 255,
     * 238, 230, 142).
     */
    public static final int HIGHLIGHT_YELLOW_IOS = 0xEEE68E;
    public static final int HIGHLIGHT_GREEN_IOS = 0xDAF4A0;
    public static final int HIGHLIGHT_PINK_IOS = 0xf9b6d6;
    public static final int HIGHLIGHT_BLUE_IOS = 0xacc9f6;

    public static final int BOX = Color.rgb(235, 235, 235);
    public static final int INNER_BOX = Color.rgb(242, 242, 242);
    public static final int INLINE = Color.rgb(104, 104, 104);
    /**
     * Same gray as INLINE with alpha 140 of 255, about 55% opacity.
     */
    public static final int INLINE2 = Color.argb(140, 104, 104, 104);
    public static final int REALCE_DEFAULT = Color.rgb(230, 230, 230);
    public static final int TEMA_WHITE_BG = 0xfefefe;
    // ---- cores tocadas
    public static final int ITEM_PRESSED1 = Color.rgb(192, 192, 192);
    public static final int ITEM_PRESSED2 = Color.rgb(148, 147, 147);
    /**
     * A single drawable instance, going from gray 192 at the top to 148 at the bottom.
     */
    public static final GradientDrawable GRAD_PRESSED = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, new int[] { ITEM_PRESSED1, ITEM_PRESSED2 });

    // --- cores que se repetem (realce)
    public static final int HIGHLIGHT_YELLOW = Color.argb(255, 238, 230, 142);
    public static final int HIGHLIGHT_GREEN = Color.argb(255, 218, 244, 160);
    public static final int HIGHLIGHT_BLUE = Color.argb(255, 172, 201, 246);
    public static final int HIGHLIGHT_PINK = Color.argb(255, 249, 182, 214);

}
