/*
 * Creates Mapbox marker icons on first request and caches them in the shared instance: category
 * icons by category id, numbered route-POI icons by sequence number, and one route icon. Every
 * icon comes from makeIcon, which draws two bitmaps with circle and pairs them in a MyIcon. The
 * caches live as long as the instance, so reset must be called to drop them, and the next
 * getInstance starts with empty caches. Pixel sizes follow the display density read once when the
 * instance is built.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

/**
 * Builds and keeps the map marker icons: a coloured circle per POI category, one route icon and
 * numbered circles for the POIs of a route. Each icon has a normal (0) and a bigger selected (1)
 * state.
 */
public class IconManager {
    /**
     * Indexed by the category id modulo its length, so ids 1 and 9 get the same colour.
     */
    private static final int[] CATEGORY_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00ACC1, 0xFF6D4C41, 0xFFC0CA33};
    private static final int ROUTE_COLOR = 0xFF2E7D32;
    private static final int ROUTE_POI_COLOR = 0xFF1565C0;
    private static final int SELECTED_COLOR = 0xFFFF6F00;
    /**
     * Diameters in dp; circle turns them into pixels, e.g. 24 dp at density 2.0 gives a 48 px
     * bitmap.
     */
    private static final int SIZE_DP = 24;
    private static final int SELECTED_SIZE_DP = 34;

    private static IconManager instance;

    private final IconFactory iconFactory;
    private final float density;
    /**
     * Entries are never removed one by one; they go only when reset drops the whole instance.
     */
    private final SparseArray<MyIcon> categoryIcons = new SparseArray<>();
    private final SparseArray<MyIcon> routePoiIcons = new SparseArray<>();
    private MyIcon routeIcon;

    public static class MyIcon {
        private final Icon[] icons;

        MyIcon(Icon normal, Icon selected) {
            icons = new Icon[]{normal, selected};
        }

        /**
         * @param state 0 normal, 1 selected
         */
        public Icon getIcon(int state) {
            // Any state other than 1, negatives included, gives the normal icon, so the index
            // never leaves the array.
            return icons[state == 1 ? 1 : 0];
        }
    }

    private IconManager(Context context) {
        iconFactory = IconFactory.getInstance(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public static IconManager getInstance(Context context) {
        if (instance == null) {
            // The application context is passed so the long-lived instance does not hold an
            // activity.
            instance = new IconManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Forgets the icons, e.g. after the categories were updated.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * @return null when the category is unknown
     */
    public MyIcon getPoiCategoryMyIcon(int catId) {
        MyIcon icon = categoryIcons.get(catId);
        // The category is looked up only on a cache miss; an unknown id is not cached, so each
        // call for it queries again and returns null.
        if (icon == null && new CategoryDao().get(catId) != null) {
            // Math.abs keeps the index non-negative for negative ids, e.g. -3 gives 3 % 8 = 3.
            icon = makeIcon(CATEGORY_COLORS[Math.abs(catId) % CATEGORY_COLORS.length], null);
            categoryIcons.put(catId, icon);
        }
        return icon;
    }

    public Icon getRouteIcon(int state) {
        if (routeIcon == null) {
            routeIcon = makeIcon(ROUTE_COLOR, null);
        }
        return routeIcon.getIcon(state);
    }

    public MyIcon getRoutePoiMyIcon(int sequenceNr) {
        MyIcon icon = routePoiIcons.get(sequenceNr);
        if (icon == null) {
            // The sequence number itself is the label, e.g. 3 draws "3" on the circle.
            icon = makeIcon(ROUTE_POI_COLOR, String.valueOf(sequenceNr));
            routePoiIcons.put(sequenceNr, icon);
        }
        return icon;
    }

    /**
     * The selected bitmap always uses SELECTED_COLOR, so selected icons differ only by size and
     * label.
     */
    private MyIcon makeIcon(int color, String text) {
        return new MyIcon(
                iconFactory.fromBitmap(circle(SIZE_DP, color, text)),
                iconFactory.fromBitmap(circle(SELECTED_SIZE_DP, SELECTED_COLOR, text)));
    }

    /**
     * A filled circle with a white rim and, when given, the text in its centre.
     */
    private Bitmap circle(int sizeDp, int color, String text) {
        int size = Math.round(sizeDp * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = size / 2f;
        paint.setColor(Color.WHITE);
        // White disc first; the coloured disc drawn next is 2 dp smaller in radius, leaving a 2 dp
        // white rim.
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(color);
        canvas.drawCircle(r, r, r - 2 * density, paint);
        if (text != null) {
            paint.setColor(Color.WHITE);
            // Half the diameter, so a 48 px circle gets 24 px text.
            paint.setTextSize(size * 0.5f);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs sit centred on r.
            canvas.drawText(text, r, r - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return bitmap;
    }
}
